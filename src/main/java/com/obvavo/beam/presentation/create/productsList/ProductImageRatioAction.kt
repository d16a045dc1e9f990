/*
 * Sizes a product image view to the product's own aspect ratio inside a ConstraintLayout.
 */
package com.obvavo.beam.presentation.create.productsList

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvavo.beam.models.local.Product
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class ProductImageRatioAction(private val product: Product): IViewInjector.Action<View> {
    /**
     * A 300x200 image gives "300:200", and a null width gives a square "1:1". The parent must be a
     * ConstraintLayout or the cast throws.
     */
    override fun action(view: View) {
        (view.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio =
                if (product.imageWidth != null) "${product.imageWidth}:${product.imageHeight}" else "1:1"
        view.requestLayout()
    }
}
