/*
 * Shows the images of the user's Etsy shop and puts the one the user picks into the animation
 * editor, as an image or as a background. bind watches the Etsy account and either loads up to 50
 * shop images or shows an add-integration prompt. A pick comes from a tap on the grid or from the
 * search screen's result, and both paths run through loadImage. loadImage fetches a bitmap with
 * Glide, writes it to a file on the io scheduler and hands that file to animationEditorRepository.
 * Its isDuringEdit flag is set while a pick is loading, so further taps are ignored until the load
 * ends.
 */
package com.obvavo.beam.presentation.editor.imageElement.etsy.page

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.obvavo.beam.extensions.glide
import com.obvavo.beam.extensions.intoBitmap
import com.obvavo.beam.extensions.perform
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.local.ReLoginReason
import com.obvavo.beam.presentation.accountSettings.brandSettings.etsyIntegration.EtsyIntegrationActivity
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImage
import com.obvavo.beam.presentation.editor.imageElement.etsy.search.EtsySearchActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.beam.repositories.templates.UndoRedoRepository
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class EtsyPagePresenter(
    private val authenticationRepository: AuthenticationRepository,
    private val animationEditorRepository: AnimationEditorRepository,
    private val undoRedoRepository: UndoRedoRepository,
    private val etsyRepository: EtsyRepository,
    private val analyticsRepository: AnalyticsRepository) : BasePresenter<EtsyPageContract.View>(),
                                                           EtsyPageContract.Presenter
{
    companion object
    {
        const val BACKGROUND_EXTRA_KEY = "background"
        // onActivityResult matches this code to know that a result came back from
        // EtsySearchActivity.
        const val SEARCH_REQUEST_CODE  = 10
    }

    // True when the page was opened to pick a background. It decides both the analytics event in
    // onPageShow and the flag passed to onImageSelect.
    private var background = false

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?)
    {
        background = extras?.getBoolean(
                BACKGROUND_EXTRA_KEY,
                false) ?: false

        // Each account the repository emits is handled: a logged-in account loads the photos and
        // any other shows the integration prompt.
        etsyRepository.observeEtsyAccount()
                .subscribe { account ->

                    when
                    {
                        account.isLogIn() -> downloadPhotos()
                        else -> view.showAddIntegration(true)
                    }
                }
                .register(this)
    }

    override fun onManageClick()
    {
        // The integration screen opens only after reLoginIfAnonymous succeeds. A failure shows a
        // toast instead.
        authenticationRepository.reLoginIfAnonymous(
                view.activity,
                ReLoginReason.ADD_ETSY_INTEGRATION
        )
                .subscribe(
                        { view.startActivity(EtsyIntegrationActivity::class.java) },
                        view::handleErrorAndShowToast)
                .register(this)
    }

    override fun downloadPhotos()
    {
        // firstOrError takes just the current account. A null shopId throws inside flatMap, and
        // that ends in the error branch below.
        etsyRepository.observeEtsyAccount()
                .firstOrError()
                .flatMap { etsyRepository.getImagesForShop(it.shopId!!, 50) }
                .perform()
                .doOnSubscribe { view.showLoader() }
                .subscribe(
                        view::updateImages,
                        { error ->
                            view.handleErrorSilently(error)
                            // Errors are not toasted here. The page switches to its error state
                            // instead.
                            view.showErrorState()
                        })
                .register(this)
    }

    override fun onPageShow()
    {
        analyticsRepository.logEvent(
                if (background) EventType.EDITOR_BACKGROUND else EventType.EDITOR_IMAGE,
                EventParameter.ETSY)
    }

    override fun onImageClick(image: BaseImage)
    {
        // A tap does nothing while undo/redo is restoring or while an earlier pick is still
        // loading.
        if (isEditAllowed())
        {
            // Setting the flag before the load makes a second tap fail isEditAllowed. loadImage's
            // doFinally clears it again.
            animationEditorRepository.isDuringEdit = true
            analyticsRepository.logEvent(EventType.USE_ETSY_PHOTO)
            loadImage(image.fullImageUrl)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)
    {
        if (requestCode == SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            // The search screen is expected to return the chosen image URL as the intent data.
            loadImage(intent!!.data!!.toString())
        }

        animationEditorRepository.isDuringEdit = false
    }

    private fun loadImage(url: String)
    {
        // Glide decodes the URL to a bitmap, and saveBitmap writes it on io. The result is
        // delivered on the main thread. doFinally clears the edit flag on success, error or
        // dispose, and doOnDispose hides the loader if the load is cancelled.
        view.activity.glide
                .asBitmap()
                .load(url)
                .intoBitmap()
                .flatMap { saveBitmap(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.showLoader() }
                .doFinally { animationEditorRepository.isDuringEdit = false }
                .doOnDispose { view.hideLoader() }
                .subscribe(
                        { setImage(it) },
                        {
                            // setImage never runs on failure, so the loader has to be hidden here.
                            view.hideLoader()
                            view.handleErrorAndShowToast(it)
                        })
                .register(this)
    }

    private fun setImage(uri: Uri)
    {
        // The loader shown in loadImage stays up until onImageSelect finishes. The file URI is
        // turned back into a File through its path.
        animationEditorRepository.onImageSelect(
                view.activity,
                background,
                File(uri.path))
                .doFinally { view.hideLoader() }
                .subscribe(
                        { /* ignore on complete */},
                        view::handleErrorAndShowToast)
                .register(this)

    }

    // fromCallable makes the disk write run on io when subscribed, and any exception becomes an
    // error of the Single.
    private fun saveBitmap(b: Bitmap): Single<Uri> =
            Single.fromCallable { etsyRepository.saveImage(b) }
                    .map { Uri.fromFile(it) }
                    .subscribeOn(Schedulers.io())

    override fun onSearchClick()
    {
        analyticsRepository.logEvent(EventType.ETSY_SEARCH)
        // The chosen image comes back through onActivityResult under SEARCH_REQUEST_CODE.
        view.startActivityForResult(
                EtsySearchActivity::class.java,
                SEARCH_REQUEST_CODE)
    }

    private fun isEditAllowed(): Boolean =
            !undoRedoRepository.isDuringRestore() && !animationEditorRepository.isDuringEdit
}
