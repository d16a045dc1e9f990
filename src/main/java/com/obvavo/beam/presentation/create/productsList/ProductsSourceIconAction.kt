/*
 * Shows a source's icon as the left drawable of a TextView, or clears all compound drawables when
 * the source has no icon.
 */
package com.obvavo.beam.presentation.create.productsList

import android.widget.TextView
import com.obvavo.beam.extensions.setVectorDrawableLeft
import com.obvavo.beam.models.local.ProductsSource
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class ProductsSourceIconAction(private val source: ProductsSource): IViewInjector.Action<TextView> {
    override fun action(view: TextView) {
        bindIcon(view)
    }

    /**
     * Clearing matters because a recycled row could still show the previous source's icon.
     */
    fun bindIcon(view: TextView) {
        val iconRes = source.iconRes
        if (iconRes != null) view.setVectorDrawableLeft(iconRes)
        else view.setCompoundDrawables(null, null, null, null)
    }
}
