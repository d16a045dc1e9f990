/*
 * Extension helpers for a bodymovin Animation: they give a text layer a font while keeping the
 * font list in step, look up layers by type plus index or name, and point image assets at user
 * files. setFont adds a font entry only when it is missing, then removes entries that no text
 * layer uses. Each lookup has two variants: one throws when nothing matches and the other returns
 * null.
 */
package com.obvavo.beam.extensions

import android.net.Uri
import com.obvavo.beam.models.fonts.FontFamily
import com.obvavo.beam.models.fonts.FontVariant
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.animation.Font
import com.obvavo.bodymovin.models.assets.Asset
import com.obvavo.bodymovin.models.layers.Layer
import com.obvavo.bodymovin.models.layers.TextLayer
import io.reactivex.Single

internal fun Animation.setFont(layer: TextLayer, font: FontFamily, fontVariant: FontVariant) {

    val fontName = fontVariant.fullName
    val family = font.name.replace("_"," ")

    // Font names match case-insensitively, so "Roboto-Bold" and "roboto-bold" count as the same
    // entry.
    if(fonts.fontsList.none { it.fontName.equals(fontName, true) }){
        fonts.fontsList = fonts.fontsList + Font(
            null, null, null,
            family,
            null,
            fontVariant.displayName(),
            fontName,
            null
        )
    }

    // The layer takes the stored entry's spelling because the pruning below compares names
    // case-sensitively, and a different case would drop the font.
    layer.text().fontName = fonts.fontsList.first { it.fontName.equals(fontName, true) }.fontName ?: fontName

    // Keep only the fonts still referenced by a text layer
    val textLayersFonts = layers.filterIsInstance<TextLayer>().map { it.text().fontName }
    fonts.fontsList = fonts.fontsList.filter { font ->  textLayersFonts.any { it == font.fontName } }
}

internal inline fun <reified T: Layer> com.obvavo.bodymovin.models.Animation.findLayer(index: Int) = layers.filterIsInstance<T>().first { it.index == index }

/**
 * With a null name, this matches only layers whose name is also null, and first throws
 * NoSuchElementException when no layer matches.
 */
internal inline fun <reified T: Layer> com.obvavo.bodymovin.models.Animation.findLayer(name: String? = null) = layers.filterIsInstance<T>().first { name.equals(it.name, true) }

internal inline fun <reified T: Layer> com.obvavo.bodymovin.models.Animation.findLayerOrSkip(name: String? = null) = layers.filterIsInstance<T>().firstOrNull { name.equals(it.name, true) }

internal inline fun <reified T: Layer> com.obvavo.bodymovin.models.Animation.findLayerOrSkip(index: Int) = layers.filterIsInstance<T>().firstOrNull { it.index == index }

internal inline fun <reified T: Layer> com.obvavo.bodymovin.models.Animation.findEditableLayers() = layers.asSequence().filterIsInstance<T>().filter { it.name?.contains("edit_") ?: false }.toList()

internal inline fun <reified T: Layer> com.obvavo.bodymovin.models.Animation.findLayerContainsOrSkip(name: String) = layers.filterIsInstance<T>().firstOrNull { it.name!!.contains(name, true) }

internal fun Asset.imageUri(): Uri = Uri.parse(imagePath + imageName)

internal inline fun <reified T: Layer> com.obvavo.bodymovin.models.Animation.findLayerSingle(name: String? = null) = Single.fromCallable { findLayer<T>(name) }

internal fun com.obvavo.bodymovin.models.Animation.replaceAssetData(userAssetPath: String, refId: String) {
    val asset = assets.firstOrNull { it.id == refId }!!
    // For "/data/user/pic.png", imageName becomes "pic.png" and imagePath becomes "/data/user/",
    // which imageUri joins back together.
    asset.imageName = userAssetPath.substringAfterLast("/")
    asset.imagePath = userAssetPath.substringBeforeLast("/") + "/"
}
