/*
 * Loads an Unsplash photo grid for the editor and hands the photo the user picks back to the
 * editor. On bind it reads whether the pick is for the background, then turns the active
 * template's keywords, matching hash tag names and text layer texts into a comma-joined search
 * query. Opening a photo or the search screen first checks isEditAllowed, then sets the editor
 * repository's isDuringEdit guard. The guard is cleared in onActivityResult, or when building
 * search suggestions fails.
 */
package com.obvavo.beam.presentation.editor.imageElement.unsplash.page

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.extensions.text
import com.obvavo.beam.extensions.toBaseImage
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.editor.imageElement.unsplash.details.UnsplashDetailsActivity
import com.obvavo.beam.presentation.editor.imageElement.unsplash.search.UnsplashSearchActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.database.HashTagsRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.beam.repositories.templates.UndoRedoRepository
import com.obvavo.beam.repositories.unsplash.UnsplashRepository
import com.obvavo.bodymovin.models.layers.TextLayer
import com.kc.unsplash.models.Photo
import io.reactivex.Single
import java.io.File

class UnsplashPagePresenter constructor(
    private val activeAnimationRepository: ActiveAnimationRepository,
    private val animationEditorRepository: AnimationEditorRepository,
    private val hashTagsRepository: HashTagsRepository,
    private val undoRedoRepository: UndoRedoRepository,
    private val unsplashRepository: UnsplashRepository,
    private val analyticsRepository: AnalyticsRepository
) : BasePresenter<UnsplashPageContract.View>(), UnsplashPageContract.Presenter {

    companion object {
        /**
         * Passed as perPage, so only one page of this many photos is requested.
         */
        const val IMAGES_TO_DISPLAY = 29
        /**
         * Shared by the details and search launches, so a successful result from either goes
         * through the same branch in onActivityResult.
         */
        const val DETAILS_REQUEST_CODE = 10
        const val BACKGROUND_EXTRA_KEY = "background"
    }

    /**
     * Set only in bind. It decides where the chosen image is applied and which analytics event
     * onPageShow logs.
     */
    private var isBackground = false

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        // Missing extras or a missing key both give false.
        isBackground = extras?.getBoolean(BACKGROUND_EXTRA_KEY, false) ?: false
        downloadPhotos()
    }

    override fun downloadPhotos() {
        // The loader shows on subscribe. A failure at any step, including hash tag loading, ends
        // in the error state.
        getQueryString()
                .flatMap { unsplashRepository.search(it, perPage = IMAGES_TO_DISPLAY) }
                .doOnSubscribe { view.showLoader() }
                .subscribe({ photos -> view.updateImages(photos.results) },
                        { throwable ->
                            view.handleErrorSilently(throwable)
                            view.showErrorState()
                        })
                .register(this)
    }

    /**
     * Example: keywords ["Sea"], tags ["sea", "Sun"], texts [" "] become ["sea", "sun"] after the
     * blank part is dropped and lowercasing and distinct are applied, so the query is "sea,sun".
     */
    private fun getQueryString(): Single<String> = getQueryParts().map { it.joinToString(",") }

    // Template keywords, matching hash tags and text layer contents, normalized and deduplicated
    private fun getQueryParts(): Single<List<String>> = hashTags
            .map { hashTags -> keywords + hashTags + textLayerTexts }
            .map { it.filter { it.trim().isNotEmpty() } }
            .map { it.map { it.toLowerCase() } }
            .map { it.distinct() }

    /**
     * Beams that aren't a Template add no keywords.
     */
    private val keywords: List<String>
        get() {
            val beam = activeAnimationRepository.beam
            return when (beam) {
                is Template -> beam.getKeywordList()
                else -> emptyList()
            }
        }

    /**
     * Carriage returns become spaces, so multi-line text stays one query part. The text is
     * asserted non-null.
     */
    private val textLayerTexts: List<String>
        get() = activeAnimationRepository.animation.layers
                .filterIsInstance<TextLayer>()
                .map { it.text().text!!.replace("\r", " ") }

    private val hashTags: Single<List<String>>
        get() {
            val beam = activeAnimationRepository.beam
            return if (beam is Template) {
                // Only the first emission of the tag stream is used; the result errors if the
                // stream completes without emitting. Tags are kept when their key appears in the
                // template's hashTags map, and their names are returned.
                hashTagsRepository.observeHashTags()
                        .firstOrError()
                        .flattenAsObservable { it }
                        .filter { tag -> beam.hashTags.containsKey(tag.key) }
                        .map { it.name }
                        .toList()
            } else Single.just(emptyList())
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == DETAILS_REQUEST_CODE && resultCode == RESULT_OK) {
            // On RESULT_OK the intent and its "file" Uri are required; a missing one throws.
            val uri = intent!!.getParcelableExtra<Uri>("file")!!
            animationEditorRepository.onImageSelect(view.activity, isBackground, File(uri.path))
        }
        // Runs for every result, whatever the request or result code, so the edit guard is always
        // released once the launched screen returns.
        animationEditorRepository.isDuringEdit = false
    }

    override fun onPageShow() {
        val event = when {
            isBackground -> EventType.EDITOR_BACKGROUND
            else -> EventType.EDITOR_IMAGE
        }
        analyticsRepository.logEvent(event, EventParameter.UNSPLASH)
    }

    override fun onImageClick(image: Photo) {

        // Blocked while an undo/redo restore runs or another pick is in progress.
        if (isEditAllowed()) {
            animationEditorRepository.isDuringEdit = true
            analyticsRepository.logEvent(EventType.PHOTO_UNSPLASH)
            view.startActivityForResult(UnsplashDetailsActivity::class.java, DETAILS_REQUEST_CODE) {
                putExtra("photo", image.toBaseImage())
            }
        }
    }

    override fun onSearchClick() {
        if (isEditAllowed()) {
            animationEditorRepository.isDuringEdit = true
            analyticsRepository.logEvent(EventType.UNSPLASH_SEARCH)

            // The search screen gets the parts as suggestions before they are joined.
            getQueryParts()
                    .subscribe({ list ->
                        view.startActivityForResult(UnsplashSearchActivity::class.java, DETAILS_REQUEST_CODE) {
                            putExtra("suggestion", list.toTypedArray())
                        }
                    }, {
                        view.handleErrorAndShowToast(it)
                        // No activity was started, so the guard is released here; otherwise it
                        // would stay set and block later clicks.
                        animationEditorRepository.isDuringEdit = false
                    })
                    .register(this)
        }
    }

    private fun isEditAllowed(): Boolean {
        return !undoRedoRepository.isDuringRestore()
                && !animationEditorRepository.isDuringEdit
    }
}
