/*
 * Supplies stable dashboard list ids from each item's type, or from its templates' keys.
 */
package com.obvavo.beam.presentation.dashboard

import net.idik.lib.slimadapter.SlimAdapter

class DashboardAdapter : SlimAdapter() {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position)

        return when (item) {
            is DashboardContract.DailyActionTemplates -> {
                // Id follows the template keys and their order: keys are hashed, joined, then
                // hashed again.
                item.templates.map { it.key.hashCode() }.joinToString().hashCode().toLong()
            }

            is DashboardContract.FirstTutorial -> {
                123123123L
            }

            is DashboardContract.NoSharesCard -> {
                234234234L
            }

            else -> {
                // Other types share one id per class; a null item gets -1.
                item?.javaClass?.name?.hashCode()?.toLong() ?: -1L
            }
        }
    }

}
