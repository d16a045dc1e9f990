/*
 * Fills an animation template with product data. Each product's name, price and photo go into the
 * first layer whose name contains _productN_name, _productN_price or _productN_photo, matched
 * ignoring case. mergeProductsIntoTemplate copies the animation, then runs the text pass and the
 * image pass on that copy. Both passes order the products the same way, so slot N gets one
 * product's text and photo. Slots with no matching layer, and products beyond the last slot,
 * change nothing.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.extensions.moveRight
import com.obvavo.beam.extensions.changeText
import com.obvavo.beam.extensions.replaceAssetData
import com.obvavo.beam.models.local.Product
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.ImageLayer
import com.obvavo.bodymovin.models.layers.TextLayer
import io.reactivex.Single

class ProductsRepository(
    private val firebaseConfigRepository: FirebaseConfigRepository
) {

    fun mergeProductsIntoTemplate(
        animation: Animation,
        products: List<Product>,
        offset: Int
    ): Single<Animation> = Single.just(animation)
        .map(AnimationCopier)
        .map { modifiedAnimation ->
            changeTexts(products, modifiedAnimation, offset)
            // Runs after changeTexts on the same copy; both use sortedProducts with the same
            // offset, so the indices line up.
            changeImages(products, modifiedAnimation, offset)
            modifiedAnimation
        }

    private fun changeTexts(products: List<Product>, animation: Animation, offset: Int) {
        // Slots are 1-based: the first sorted product fills the _product1_ layers.
        products.sortedProducts(offset).forEachIndexed { index, product ->
            changePriceText(animation, index + 1, product)
            changeNameText(animation, index + 1, product)
        }
    }

    fun changeNameText(animation: Animation, index: Int, product: Product, resize: Boolean = true) {
        // The name check uses it.name!!, so a text layer with a null name throws here.
        animation.layers
            .filterIsInstance<TextLayer>()
            .find { it.name!!.contains("_product$index" + "_name", true) }
            ?.changeText(product.name, resize)
    }

    fun changePriceText(
        animation: Animation,
        index: Int,
        product: Product,
        resize: Boolean = true
    ) {
        animation.layers
            .filterIsInstance<TextLayer>()
            .find { it.name!!.contains("_product$index" + "_price", true) }
            ?.changeText(product.price, resize)
    }

    fun changeImage(animation: Animation, index: Int, product: Product) {
        animation.layers
            .filterIsInstance<ImageLayer>()
            .find { it.name!!.contains("_product$index" + "_photo", true) }
            ?.let {
                // A product with no imageUrl gets
                // firebaseConfigRepository.noProductPlaceholderUrl. The asset is looked up by the
                // layer's refId.
                animation.replaceAssetData(
                    product.imageUrl ?: firebaseConfigRepository.noProductPlaceholderUrl,
                    it.refId!!
                )
            }
    }

    private fun changeImages(products: List<Product>, animation: Animation, offset: Int) {
        products.sortedProducts(offset).forEachIndexed { index, product ->
            changeImage(animation, index + 1, product)
        }
    }

    // Products with an image come first, each group rotated by the offset.
    private fun List<Product>.sortedProducts(offset: Int): List<Product> {
        // Each group is rotated on its own, so the offset never moves a product without an image
        // ahead of one with an image.
        val withImage = filter { it.imageUrl != null }.moveRight(offset)
        val withoutImage = filter { it.imageUrl == null }.moveRight(offset)
        return withImage + withoutImage
    }
}
