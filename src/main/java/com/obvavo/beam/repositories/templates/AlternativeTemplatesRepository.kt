/*
 * Finds templates that can stand in for a given template, and carries a user's edited animation
 * content over onto one of them. getAlternativeTemplates filters and orders the beam list.
 * mergeUserContentIntoTemplate loads the chosen template's animation and works on its copy(). It
 * applies the background image, texts, images and badge in that order, then delivers the result on
 * the main thread. Images move by rewriting asset name and path in the alternate animation. Texts
 * are not copied: the alternate's own layers only get their font size and line breaks adjusted to
 * the user's text.
 */
package com.obvavo.beam.repositories.templates

import android.content.Context
import android.util.Log
import com.obvavo.beam.R
import com.obvavo.beam.extensions.findEditableLayers
import com.obvavo.beam.extensions.rearrangeLineBreaks
import com.obvavo.beam.extensions.resizeFont
import com.obvavo.beam.extensions.text
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.ImageLayer
import com.obvavo.bodymovin.models.layers.TextLayer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class AlternativeTemplatesRepository(
    context: Context,
    private val beamListRepository: BeamListRepository,
    private val assetsRepository: AssetsRepository,
    private val jsonParser: LottieAnimationParser,
    private val animationBadgeRepository: AnimationBadgeRepository
) {
    /**
     * Resolved once at construction and used as the text of padding layers in changeTexts.
     */
    private val enterTextHereText: String = context.getString(R.string.enter_text_here)

    fun getAlternativeTemplates(template: Template): Observable<List<Template>> {
        // Every emission of the beam list is re-filtered, excluding the template itself by key.
        // The rest are ordered by fewest editable texts, then fewest editable images, then oldest
        // updatedAt. For example, a candidate with 1 text and 3 images sorts before one with 2
        // texts and 1 image.
        return beamListRepository.allBeams()
            .map { templates ->
                templates
                    .filter { it.key != template.key }
                    .filter { it.isAlternativeFor(template) }
                    .sortedWith(
                        compareBy<Template> { it.editableTextsCount }
                            .thenBy { it.editableImagesCount }
                            .thenBy { it.updatedAt }
                    )
            }
    }

    fun mergeUserContentIntoTemplate(
        userAnimation: Animation,
        template: Template
    ): Single<Animation> {
        // The helpers below mutate layers and assets in place, so they operate on the result of
        // copy() rather than the loaded animation.
        return assetsRepository.loadAnimationFromStorage(template.jsonStorageRef)
            .map { it.copy() }
            .map { alternateAnimation ->
                changeBackgroundImage(alternateAnimation, userAnimation)
                changeTexts(alternateAnimation, userAnimation)
                changeImages(alternateAnimation, userAnimation, template)
                copyBadge(alternateAnimation, userAnimation)
                alternateAnimation
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Does nothing when the user animation has no image layer named "badge", compared
     * case-insensitively.
     */
    private fun copyBadge(alternateAnimation: Animation, userAnimation: Animation) {
        val badgeLayer = userAnimation.layers
            .filterIsInstance<ImageLayer>()
            .firstOrNull { "badge".equals(it.name, true) }
            ?: return

        // A user animation with a badge layer is expected to yield a current badge; a null result
        // throws inside map and fails the Single.
        val userBadge = animationBadgeRepository.getCurrentBadge(userAnimation)!!
        animationBadgeRepository.addBadgeCodeToTemplate(alternateAnimation, userBadge)

        // The badge code is added to the alternate before this check, so it is kept even when the
        // alternate has no badge layer to replace.
        val layerIndex = alternateAnimation.layers.indexOfFirst { "badge".equals(it.name, true) }
        if (layerIndex == -1) return

        // The user's badge layer is round-tripped through the parser to get a separate ImageLayer.
        // Its outPoint is set to the alternate's outPoint so it ends with the alternate animation.
        alternateAnimation.layers = alternateAnimation.layers
            .toMutableList()
            .apply {
                set(
                    layerIndex,
                    (jsonParser.deserializeLayer(jsonParser.serializeLayer(badgeLayer)) as ImageLayer)
                        .apply { outPoint = alternateAnimation.outPoint?.toFloat() }
                )
            }.toList()
    }

    private fun changeTexts(alternateAnimation: Animation, userAnimation: Animation) {
        // Ordered longest current text first, so slots pair up by text length rank.
        val alternateEditableTextLayers = alternateAnimation
            .findEditableLayers<TextLayer>()
            .sortedBy { it.text().text!!.length }
            .reversed()

        val userEditableTextLayers = userAnimation
            .findEditableLayers<TextLayer>()
            .toMutableList()

        // Give every alternate text layer a counterpart by padding with placeholder copies
        if (userEditableTextLayers.size < alternateEditableTextLayers.size) {
            // Example: with 1 user layer and 3 alternate layers, two clones of the user's first
            // layer holding the placeholder text are appended. This keeps the index lookup below
            // within both lists.
            repeat(alternateEditableTextLayers.size - userEditableTextLayers.size) {
                val textLayer =
                    jsonParser.deserializeLayer(jsonParser.serializeLayer(userEditableTextLayers[0])) as TextLayer
                textLayer.text().text = enterTextHereText
                userEditableTextLayers.add(textLayer)
            }
        }

        // The longest user text is paired with the alternate layer holding the longest text, and
        // so on down. Pairs whose texts already match are left untouched.
        userEditableTextLayers
            .sortedBy { it.text().text!!.length }
            .reversed()
            .forEachIndexed { index, layer ->
                val alternateLayer = alternateEditableTextLayers[index].text()
                val userLayer = layer.text()

                if (alternateLayer.text != userLayer.text) {
                    alternateLayer.resizeFont(userLayer.text!!)
                    alternateLayer.rearrangeLineBreaks(userLayer.text!!)
                }
            }
    }

    private fun changeImages(
        alternateAnimation: Animation,
        userAnimation: Animation,
        template: Template
    ) {
        // distinctBy on refId makes layers that share one asset count as a single editable image.
        val alternateEditableImageLayers = alternateAnimation
            .findEditableLayers<ImageLayer>()
            .distinctBy { it.refId }

        val userEditableImageLayers = userAnimation
            .findEditableLayers<ImageLayer>()
            .distinctBy { it.refId }

        // Only logged, not thrown; user images beyond the alternate's count are skipped by the
        // index check below.
        if (userEditableImageLayers.size > alternateEditableImageLayers.size) {
            val errorMessage = "Template: ${template.key} has incorrect editable image count"
            FirebaseCrashlytics.getInstance().log(errorMessage)
            Log.e("TEMPLATE_CHECK", errorMessage)
        }

        // Images are paired by position in findEditableLayers order.
        userEditableImageLayers.forEachIndexed { index, imageLayer ->
            if (alternateEditableImageLayers.size > index) {
                val userLayerRefId = imageLayer.refId!!
                val alternateLayerRefId = alternateEditableImageLayers[index].refId!!

                replaceAssetData(
                    alternateAnimation,
                    userAnimation,
                    alternateLayerRefId,
                    userLayerRefId
                )
            }
        }
    }

    /**
     * The background is swapped only when both animations have an image layer named "edit_bg" with
     * a refId.
     */
    private fun changeBackgroundImage(alternateAnimation: Animation, userAnimation: Animation) {
        val alternateBgRefId = alternateAnimation.layers
            .filterIsInstance<ImageLayer>()
            .firstOrNull { "edit_bg".equals(it.name, true) }
            ?.refId

        val userBgRefId = userAnimation.layers
            .filterIsInstance<ImageLayer>()
            .firstOrNull { "edit_bg".equals(it.name, true) }
            ?.refId

        if (alternateBgRefId != null && userBgRefId != null) {
            replaceAssetData(alternateAnimation, userAnimation, alternateBgRefId, userBgRefId)
        }
    }

    private fun replaceAssetData(
        alternateAnimation: Animation,
        source: Animation,
        newLayerRefId: String,
        oldLayerRefId: String
    ) {
        // Both assets must exist, or !! throws. Only imageName and imagePath are copied, so the
        // alternate asset keeps its id and every layer referencing it shows the user's image.
        val newAsset = alternateAnimation.assets.firstOrNull { it.id == newLayerRefId }!!
        val userAsset = source.assets.firstOrNull { it.id == oldLayerRefId }!!
        newAsset.imageName = userAsset.imageName
        newAsset.imagePath = userAsset.imagePath
    }
}
