/*
 * Gives each item a stable id equal to its hashCode, so equal items share an id.
 */
package com.obvavo.beam.tools

import net.idik.lib.slimadapter.SlimAdapter

class SimpleStableIdAdapter: SlimAdapter() {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }
}
