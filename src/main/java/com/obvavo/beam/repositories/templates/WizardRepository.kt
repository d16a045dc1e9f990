/*
 * Holds the texts and image files a user gathers in a wizard as two BehaviorSubjects and exposes
 * them as observables. Each mutator builds a new list from the current value and emits it, so
 * observers receive whole lists. Stored templates are filtered by how many texts and images they
 * fit. Merging loads the template's animation, edits the object returned by copy(), and delivers
 * the result on the Android main thread.
 */
package com.obvavo.beam.repositories.templates

import android.content.Context
import android.net.Uri

import com.obvavo.beam.R
import com.obvavo.beam.extensions.changeText
import com.obvavo.beam.extensions.findEditableLayers
import com.obvavo.beam.extensions.text
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.ImageLayer
import com.obvavo.bodymovin.models.layers.TextLayer

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

import java.io.File

class WizardRepository(
    context: Context,
    private val beamListRepository: BeamListRepository,
    private val assetsRepository: AssetsRepository
) {
    /**
     * Both subjects are seeded with empty lists, so value is never null and the !! getters below
     * hold.
     */
    private val textsSubject: BehaviorSubject<List<String>> = BehaviorSubject.createDefault(emptyList())
    private val imagesSubject: BehaviorSubject<List<File>> = BehaviorSubject.createDefault(emptyList())
    private val enterTextHereText: String = context.getString(R.string.enter_text_here)

    private val texts: List<String> get() = textsSubject.value!!
    private val images: List<File> get() = imagesSubject.value!!

    val textsObservable: Observable<List<String>> get() = textsSubject
    val imagesObservable: Observable<List<File>> get() = imagesSubject

    fun clearState() {
        textsSubject.onNext(emptyList())
        imagesSubject.onNext(emptyList())
    }

    fun addToTexts(text: String) = textsSubject.onNext(texts + text)
    fun addToImages(image: File) = imagesSubject.onNext(images + image)
    /**
     * When the list holds duplicates, minus removes only the first equal entry.
     */
    fun removeFromTexts(text: String) = textsSubject.onNext(texts - text)
    fun removeFromImages(image: File) = imagesSubject.onNext(images - image)

    fun hasContent() = texts.isNotEmpty() || images.isNotEmpty()
    fun isReadyToUse() = texts.isNotEmpty() && images.isNotEmpty()

    /**
     * The lambda reads the text and image counts on each emission of allBeams, not once at call
     * time.
     */
    fun getMatchingTemplates(): Observable<List<Template>> =
        beamListRepository.allBeams().map { it.filter { it.isMatchingFor(texts.size, images.size) } }

    fun mergeUserContentIntoTemplate(template: Template): Single<Animation> {

        return assetsRepository.loadAnimationFromStorage(template.jsonStorageRef)
            .map(AnimationCopyFunction)
            .map {
                changeTexts(it)
                changeImages(it)
                return@map it
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun editText(oldText: String, newText: String) {
        val index = texts.indexOf(oldText)
        // Replaces the first occurrence of oldText, or appends newText when oldText is absent.
        texts.toMutableList().apply { if (index == -1) add(newText) else set(index, newText) }.let { textsSubject.onNext(it) }
    }

    private fun changeTexts(alternateAnimation: Animation) {
        val editableTexts = alternateAnimation.findEditableLayers<TextLayer>()
            .sortedBy { it.text().text!!.length }
            .reversed()

        // Missing texts are filled with a placeholder; longest texts go to the longest layers
        val textsToUse = texts + (texts.size until editableTexts.size).map { enterTextHereText }
        // textsToUse has at least as many entries as there are editable layers, so the indexing
        // below stays in range. Surplus texts are dropped, shortest first. With texts "Hi" and
        // "Hello" and three layers, one placeholder is added and "Hello" goes to the layer with
        // the longest current text.
        val sortedTexts = textsToUse.sortedBy { it.length }.reversed()

        editableTexts.forEachIndexed { index, layer ->
            val currentText = layer.text().text!!
            // Newlines become carriage returns before the comparison, and changeText runs only
            // when the text differs.
            val replacementText = sortedTexts[index].replace("\n", "\r")
            if (currentText != replacementText) layer.changeText(replacementText)
        }
    }

    private fun changeImages(alternateAnimation: Animation) {
        val editableImages = alternateAnimation.findEditableLayers<ImageLayer>()

        // Layers sharing a refId share one asset, so only the first layer per refId counts. Images
        // beyond the distinct refIds go unused, and refIds beyond the images keep their asset.
        editableImages.distinctBy { it.refId }.forEachIndexed { index, layer ->
            if (images.lastIndex >= index) {
                alternateAnimation.replaceAssetData(userAsset = images[index], refId = layer.refId!!)
            }
        }
    }

    private fun Animation.replaceAssetData(userAsset: File, refId: String) {
        // Throws if no asset has this refId.
        val asset = assets.firstOrNull { it.id == refId }!!

        Uri.fromFile(userAsset).toString().let {
            asset.apply {
                imageName = it.substringAfterLast("/")
                imagePath = it.substringBeforeLast("/") + "/" // leave slash at end
            }
        }
    }

    private object AnimationCopyFunction : Function<Animation, Animation> {
        override fun apply(it: Animation): Animation {
            return it.copy()
        }
    }
}
