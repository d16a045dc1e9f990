/*
 * Defines the contract between the animation editor screen and its presenter. View holds the UI
 * operations the presenter drives, such as slide navigation, playback, undo and redo enablement,
 * layer focus, bottom sheets, publishing and dialogs. Presenter receives the matching user and
 * player events. Results that arrive later come back as Rx types: loading an animation as a
 * Completable and the abandon-tutorial answer as a Single<Boolean>.
 */
package com.obvavo.beam.presentation.editor

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.presentation.main.AppScreenToOpen
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.Layer
import com.obvavo.bodymovin.models.layers.NullLayer
import io.reactivex.Completable
import io.reactivex.Single

interface EditorContract {

    interface View : MvpView<Presenter> {

        fun setNextButtonEnabled(enabled: Boolean)

        fun setDesignLibraryEnabled(enabled: Boolean)

        fun setPrevButtonEnabled(enabled: Boolean)

        fun setUndoEnabled(enabled: Boolean)

        fun setRedoEnabled(enabled: Boolean)

        fun setPlayButtonState(play: Boolean)

        fun setEditorAsTutorial()

        fun setupSteps(stepLayers: List<NullLayer>)

        fun selectSlideIndicator(index: Int)

        /**
         * Completes once loading has finished, so the caller can chain follow-up work onto the
         * returned Completable.
         */
        fun loadAnimation(animation: Animation, hideUntilFrameReady: Boolean, reload: Boolean): Completable

        fun isPlaying(): Boolean

        fun setBeamSize(width: Int, height: Int)

        fun play()

        fun pause()

        fun updatePublishButtonVersion(needPremium: Boolean)

        fun hideSaveProgress()

        fun enabledPublishButton()

        /**
         * selectedColor defaults to null, so callers may pass only the show flag.
         */
        fun setupBackgroundChangeButton(show: Boolean, selectedColor: Int? = null)

        fun openBottomSheet(layer: Layer)

        fun openImageBackground(showProducts: Boolean)

        fun openColorBackground()

        fun hideBottomSheet()

        fun clearBottomSheet()

        fun moveToLastFrame()

        fun moveToFrame(frame: Int)

        fun openTextEdit()

        fun focusLayer(name: String)

        fun unFocusLayer()

        fun showSaveDraftDialog()

        fun showBadgeMenu()

        fun showSaveProgress()

        fun showEditorPanel()

        /**
         * Emits the user's choice as a Boolean instead of calling back into the presenter.
         */
        fun showAbandonTutorialDialog(): Single<Boolean>

        fun finish()

        fun finishAndChangeMainScreen(screenToOpen: AppScreenToOpen)
    }

    /**
     * Extends DisposableRegistrants as well as MvpPresenter, so an implementation can register its
     * Rx subscriptions against the presenter itself.
     */
    interface Presenter : MvpPresenter<View>, DisposableRegistrants {

        var openMainAfterEditorFinish: Boolean

        var isTutorial: Boolean

        val unsplashEnabled: Boolean
        val etsyEnabled: Boolean

        fun undo()

        fun redo()

        fun onEndDrag(name: String, maskName: String, x: Double, y: Double)

        fun selectSlideIndex(index: Int)

        fun onLayerFocus(name: String)

        fun onLayerUnFocus()

        fun onLayerClick(name: String)

        fun onStopClick()

        fun onPlayClick()

        fun onNextSlide(isGesture: Boolean)

        fun onPreviousSlide(isGesture: Boolean)

        fun onPublishClick(isPro: Boolean)

        fun onBackPressed()

        fun onDoneClick()

        fun onChangeBackgroundClick()

        fun onChangeBadgeClick()

        fun onSaveDraftYesClick()

        fun onSaveDraftNoClick()

        /**
         * Reports the current frame together with the total frame count for each frame the player
         * enters.
         */
        fun onEnterFrame(frame: Int, totalFrame: Int)

        fun onAnimationLoad()

        fun onPlayerLoad()

        /**
         * The target screen defaults to null, so callers may finish without naming a main screen
         * to open.
         */
        fun clearStateAndFinish(openAfterFinish: AppScreenToOpen? = null)

        fun openDesignLibrary()

        fun hasProducts(): Boolean

        fun hasFunnel(): Boolean
    }
}
