/*
 * One history snapshot of a beam, plus optional animation, slide and layer context.
 */
package com.obvavo.beam.models.local

import com.obvavo.beam.models.database.Beam

data class HistoryItem(val persistentBeam: PersistentBeam? = null,
                       val animationPath: String? = null,
                       val slide: Int? = null,
                       val selectedLayer: String? = null,
                       val productsSourceInfo: ProductsSourceInfo = ProductsSourceInfo.EMPTY) {

    /**
     * Throws a NullPointerException when the item was built without a persistentBeam.
     */
    val beam: Beam
        get() = persistentBeam!!.getBeam()
}
