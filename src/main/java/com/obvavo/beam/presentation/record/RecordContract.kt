/*
 * Defines the record screen's contract. Through it the presenter tells the view to size and load
 * the web view animation, capture it to files and step the progress bar. The view reports back
 * when the player, the animation and the progress asset have loaded and when the tick animation is
 * done.
 */
package com.obvavo.beam.presentation.record

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.bodymovin.models.Animation
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File

interface RecordContract {
    interface View: MvpView<Presenter> {
        fun loadProgressAnimation()
        fun setBeamSize(width: Int, height: Int)
        fun playIntro()
        fun goToFullProgress()
        fun loadAnimation(animation: Animation, width: Int, height: Int): Completable
        fun captureImage(outputFile: File): Completable
        fun captureVideo(outputFile: File, audio: Boolean): Completable
        fun playTickAnimation()
        /**
         * Emits the user's answer to the upload retry prompt.
         */
        fun grMultimediaUploadTryAgain(): Single<Boolean>
        fun showUploadLoader()
        fun hideUploadLoader()
    }

    interface Presenter: MvpPresenter<View> {
        fun onPlayerLoaded()
        fun onAnimationLoaded()
        fun onProgressAnimationLoaded()
        fun onTickDone()
    }
}
