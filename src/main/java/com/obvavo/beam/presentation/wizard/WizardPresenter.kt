/*
 * Drives a screen where the user gathers up to three texts and six images before choosing a
 * template. The presenter subscribes to the repository's text and image streams, rebuilds the
 * shown list on every change, and asks the repository how many templates match in order to update
 * the continue button. User actions log an analytics event, then either change the repository,
 * which feeds back into that subscription, or open another activity. Adding an image runs in
 * order: storage permission, gallery pick, rotation fix, then storing the file.
 */
package com.obvavo.beam.presentation.wizard

import android.Manifest
import android.app.Activity
import android.os.Bundle
import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.wizard.chooseWizardTemplate.ChooseWizardTemplateActivity
import com.obvavo.beam.presentation.wizard.textEdit.WizardTextEditActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.photos.LocalPhotosRepository
import com.obvavo.beam.repositories.templates.WizardRepository
import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.Pair

class WizardPresenter(
        private val analyticsRepository: AnalyticsRepository,
        private val localPhotosRepository: LocalPhotosRepository,
        private val wizardRepository: WizardRepository
) : BaseAnalyticsPresenter<WizardContract.View>(analyticsRepository, ScreenName.START_FROM_SCRATCH), WizardContract.Presenter {

    companion object {
        const val MAX_IMAGES: Int = 6
        const val MAX_TEXTS: Int = 3
    }

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)

        // With no saved state this is a fresh start, so earlier wizard content is cleared; after a
        // configuration change the existing texts and images are kept.
        if (savedInstanceState == null) {
            wizardRepository.clearState()
        }

        // combineLatest emits once both streams have emitted and again whenever either changes.
        // toList copies each list so the pair holds a snapshot. observeOn comes before doOnNext so
        // showItems touches the view on the main thread. Each snapshot is then mapped to its
        // number of matching templates.
        register(Observable
                .combineLatest(
                        wizardRepository.textsObservable,
                        wizardRepository.imagesObservable,
                        BiFunction<List<String>, List<File>, Pair<List<String>, List<File>>> { strings, files -> Pair(strings.toList(), files.toList()) }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(::showItems)
                .flatMap { wizardRepository.getMatchingTemplates() }
                .map<Int> { it.size }
                .subscribeOn(Schedulers.io())
                .subscribe {
                    view.showContinueButton(wizardRepository.isReadyToUse())
                    view.updateContinueButton(it)
                }, this)
    }

    /**
     * Builds the list top to bottom: an optional Empty item, the texts section, a divider, then
     * the images section. For example, two texts give Title, Text, Text, AddText, while three
     * texts give three Text items and a MaxItemsLabel instead of AddText.
     */
    private fun showItems(content: Pair<List<String>, List<File>>) {
        val items = mutableListOf<WizardItem>()

        // The Empty item appears only while the repository reports it is not ready to use.
        if (!wizardRepository.isReadyToUse()) {
            items.add(WizardItem.Empty)
        }

        items.add(WizardItem.Title(R.string.texts))

        if (content.first.isNotEmpty()) {
            items.addAll(content.first.map { WizardItem.Text(it) })
            items.add(if (content.first.size < MAX_TEXTS) WizardItem.AddText else WizardItem.MaxItemsLabel(R.string.you_can_add_maximum_texts, MAX_TEXTS))
        } else {
            items.add(WizardItem.EmptyText(MAX_TEXTS))
        }

        items.add(WizardItem.Divider)
        items.add(WizardItem.Title(R.string.images))

        if (content.second.isNotEmpty()) {
            items.addAll(content.second.map { WizardItem.Image(it) })
            items.add(if (content.second.size < MAX_IMAGES) WizardItem.AddImage else WizardItem.MaxItemsLabel(R.string.you_can_add_maximum_images, MAX_IMAGES))
        } else {
            items.add(WizardItem.EmptyImage(MAX_IMAGES))
        }

        view.showItems(items)
    }

    override fun onAddTextClicked() {
        analyticsRepository.logEvent(EventType.SCRATCH_ADD_TEXT)
        view.startActivity(WizardTextEditActivity::class.java)
    }

    override fun onAddImageClicked() {
        analyticsRepository.logEvent(EventType.SCRATCH_ADD_IMAGE)

        // requestEach emits one result for the permission. A grant starts the gallery pick. A
        // denial with no rationale to show opens the settings dialog. A denial where a rationale
        // should be shown does nothing.
        register(RxPermissions(view.activity)
                .requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe({
                    when {
                        it.granted -> pickImage()
                        !it.shouldShowRequestPermissionRationale -> view.displaySettingsDialog()
                    }
                }, view::handleErrorAndShowAlert), this)
    }

    private fun pickImage() {
        // The loader is shown before the pick starts, and doFinally hides it on success, error or
        // disposal.
        view.showLoader()

        register(RxPaparazzo.single(view.activity)
                .useInternalStorage()
                .usingGallery()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // Cancelled picks are skipped
                .filter { it.resultCode() == Activity.RESULT_OK }
                .map { it.data().file }
                .flatMapSingle(localPhotosRepository::fixRotation)
                .doFinally { view.hideLoader() }
                .subscribe(::onImagePick, view::handleErrorSilently), this)
    }

    private fun onImagePick(image: File) = wizardRepository.addToImages(image)

    override fun onContinueClicked() {
        // firstOrError takes only the current counts rather than following later changes, and it
        // errors if a stream completes before emitting.
        register(Observable
                .combineLatest(
                        wizardRepository.textsObservable,
                        wizardRepository.imagesObservable,
                        BiFunction<List<String>, List<File>, Pair<Int, Int>> { t1, t2 -> Pair(t1.size, t2.size) }
                )
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The event detail joins the counts with a semicolon, so two texts and one
                    // image log "2;1".
                    analyticsRepository.logEvent(EventType.SCRATCH_START, "${it.first};${it.second}")
                    view.startActivity(ChooseWizardTemplateActivity::class.java)
                }, view::handleErrorAndShowToast), this)
    }

    override fun textRemoveClicked(text: String) {
        analyticsRepository.logEvent(EventType.SCRATCH_REMOVE_TEXT)
        // Removing from the repository makes the bind subscription rebuild the list and recount
        // templates.
        wizardRepository.removeFromTexts(text)
    }

    override fun imageRemoveClicked(image: File) {
        analyticsRepository.logEvent(EventType.SCRATCH_REMOVE_IMAGE)
        wizardRepository.removeFromImages(image)
    }

    override fun textEditClicked(text: String) {
        analyticsRepository.logEvent(EventType.SCRATCH_EDIT_TEXT)
        view.startActivity(WizardTextEditActivity::class.java) {
            // The current text goes under "key_text" so the edit screen opens with it filled in.
            putExtra("key_text", text)
        }
    }

    override fun onBackPressed() {
        // A confirmation is asked only when content would be lost; otherwise the screen closes at
        // once.
        if (wizardRepository.hasContent()) {
            view.showLeaveDialog()
        } else {
            view.finish()
        }
    }
}
