/*
 * Supplies stable RecyclerView ids derived from each product's id.
 */
package com.obvavo.beam.presentation.create.productsList

import com.obvavo.beam.models.local.Product
import net.idik.lib.slimadapter.SlimAdapterEx

class ProductAdapter: SlimAdapterEx() {
    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        val product = getItem(position) as? Product
        // Items that are not a Product, or have a null id, fall back to their position.
        return (product?.id?.hashCode() ?: position).toLong()
    }
}
