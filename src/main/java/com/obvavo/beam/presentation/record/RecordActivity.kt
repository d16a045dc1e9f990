/*
 * Runs the record screen: a web view plays an animation and captures it to an image or video file,
 * while a Lottie progress bar shows an intro, the capture progress and a closing tick. The
 * presenter drives the screen through the view methods, and the web view and progress bar report
 * back through presenter callbacks. The progress bar is one composition split into frame ranges: 0
 * to 20 for the intro, 20 to 65 for progress and 65 to 120 for the tick.
 */
package com.obvavo.beam.presentation.record

import android.animation.Animator
import android.view.MenuItem
import com.afollestad.materialdialogs.MaterialDialog
import com.airbnb.lottie.LottieCompositionFactory
import com.obvavo.beam.R
import com.obvavo.beam.extensions.showLoader
import com.obvavo.beam.extensions.showWithRxButtons
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.tools.EmptyAnimatorListener
import com.obvavo.bodymovin.models.Animation
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_record.*
import org.koin.android.ext.android.inject
import java.io.File

class RecordActivity : BaseActivity<RecordContract.View, RecordContract.Presenter>(), RecordContract.View {
    companion object {}

    override val presenter: RecordContract.Presenter by inject()

    override val layoutId = R.layout.activity_record
    /**
     * Kept so hideUploadLoader can dismiss the dialog that showUploadLoader opened; null until one
     * is shown.
     */
    private var uploadLoader: MaterialDialog? = null

    override fun onViewBound() {
        setupActionBar()
        // Reading webViewCallbacks runs its getter, which registers the webView load callbacks.
        // Without this line the presenter never gets onPlayerLoaded or onAnimationLoaded.
        webViewCallbacks
        webView.enabledFrameEvents = true
        // Lets the progress bar draw merge paths, which Lottie supports only from KitKat on.
        progressBar.enableMergePathsForKitKatAndAbove(true)
    }

    override fun loadProgressAnimation() {
        // Loads asynchronously; the presenter is told only after the composition is set, so the
        // frame ranges it asks for next apply to this composition.
        LottieCompositionFactory.fromAsset(this, "animations/progress.json")
                .addListener {
                    progressBar.setComposition(it)
                    presenter.onProgressAnimationLoaded()
                }
    }

    override fun setBeamSize(width: Int, height: Int) {
        // Changes the existing layout params in place instead of assigning new ones.
        webView.layoutParams.apply {
            this.width = width
            this.height = height
        }
        webView.setBeamSize(width, height, false)
    }

    override fun playIntro() {
        progressBar.setMinAndMaxFrame(0, 20)
        progressBar.playAnimation()
    }

    override fun goToFullProgress() {
        // The speed stays on the progress bar, so later playbacks, including the tick, also run at
        // 1.35.
        progressBar.speed = 1.35f
        // Min and max are the same frame, so the bar jumps straight to frame 65, the end of the
        // progress range.
        progressBar.setMinAndMaxFrame(65, 65)
        progressBar.playAnimation()
    }

    override fun loadAnimation(animation: Animation, width: Int, height: Int) =
        webView.loadAnimation(animation, hideUntilFrameReady = false)

    override fun captureImage(outputFile: File) =
        webView.captureImage(outputFile)

    /**
     * Each progress value moves the bar; ignoreElements drops the values, so the result completes
     * or fails along with the capture itself.
     */
    override fun captureVideo(outputFile: File, audio: Boolean) =
        webView.captureVideo(outputFile, audio)
            .doOnNext(::showProgress)
            .ignoreElements()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Closes the screen on the up arrow and still passes the item to the base class.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Starts at -1 so the first progress value always draws a frame.
     */
    private var lastProgressFrame = -1

    // Capture progress is shown on frames 20 to 65
    private fun showProgress(progress: Float) {
        // Progress 0 to 1 spans 45 frames: 0.5 gives 42.5, which truncates to 42, and 1.0 gives
        // 65.
        val frame = (20f + 45 * progress).toInt()

        // Skips replaying when several progress values truncate to the same frame.
        if (frame != lastProgressFrame) {
            lastProgressFrame = frame
            progressBar.apply {
                setMinAndMaxFrame(frame, frame)
                playAnimation()
            }
        }
    }

    override fun playTickAnimation() {
        // The listener calls onTickDone once the tick range has finished playing.
        progressBar.addAnimatorListener(object : EmptyAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                presenter.onTickDone()
            }
        })
        progressBar.setMinAndMaxFrame(65, 120)
        progressBar.playAnimation()
    }

    override fun grMultimediaUploadTryAgain() =
        MaterialDialog(this).run {
            message(R.string.unable_to_upload_to_gr_multimedia)
            // The user cannot dismiss the dialog with back or an outside tap, so a button must be
            // chosen.
            cancelable(false)
            showWithRxButtons(R.string.try_again, R.string.cancel)
                .onErrorResumeNext { Single.just(false) }
        }

    override fun showUploadLoader() {
        uploadLoader = MaterialDialog(this).showLoader(R.string.saving)
    }

    override fun hideUploadLoader() {
        // Does nothing if no loader has been shown.
        uploadLoader?.dismiss()
    }

    /**
     * Stores nothing: each read reassigns both web view callbacks to the presenter's methods.
     */
    private val webViewCallbacks: Unit get() {
        webView.onPlayerLoaded = presenter::onPlayerLoaded
        webView.onAnimationLoaded = presenter::onAnimationLoaded
    }
}
