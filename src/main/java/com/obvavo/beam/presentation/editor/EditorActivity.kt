/*
 * Android screen that acts as the passive view of an animation editor: it turns clicks, swipes,
 * drags and player frame events from animationView into calls on an injected presenter, and
 * exposes view methods the presenter calls to load animations, play or pause, toggle menu items
 * and open editing panels. Editing panels live in a bottom sheet whose ViewPager gets a different
 * adapter for each layer type or for background and badge editing. Deeper sub-pages are pushed as
 * fragments onto the back stack inside the sheet. Back presses unwind those pages first, then
 * close the sheet, and only then reach the presenter.
 */
package com.obvavo.beam.presentation.editor

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import androidx.viewpager.widget.PagerAdapter
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.isProduct
import com.obvavo.beam.extensions.setGone
import com.obvavo.beam.extensions.setSpanOnText
import com.obvavo.beam.extensions.setState
import com.obvavo.beam.extensions.showLoader
import com.obvavo.beam.extensions.showWithRxButtons
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.editor.pagers.BackgroundColorAdapter
import com.obvavo.beam.presentation.editor.pagers.BadgeAdapter
import com.obvavo.beam.presentation.editor.pagers.ImageAdapter
import com.obvavo.beam.presentation.editor.pagers.ShapeElementAdapter
import com.obvavo.beam.presentation.editor.pagers.TextElementAdapter
import com.obvavo.beam.presentation.editor.textElement.textEdit.TextEditActivity
import com.obvavo.beam.presentation.main.AppScreenToOpen
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.tools.EmptyViewPager
import com.obvavo.beam.tools.HasId
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.ImageLayer
import com.obvavo.bodymovin.models.layers.Layer
import com.obvavo.bodymovin.models.layers.NullLayer
import com.obvavo.bodymovin.models.layers.ShapeLayer
import com.obvavo.bodymovin.models.layers.TextLayer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Completable
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_editor.*
import org.koin.android.ext.android.inject

class EditorActivity : BaseActivity<EditorContract.View, EditorContract.Presenter>(), EditorContract.View {

    /**
     * Assigned in setupBottomSheet, the last step of onViewBound; any sheet show or hide before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>

    /**
     * These stay null until onCreateOptionsMenu runs, and the setters use safe calls, so enable or
     * disable requests that arrive earlier are dropped.
     */
    private var undoItem: MenuItem? = null
    private var redoItem: MenuItem? = null
    /**
     * Stays null in tutorial or funnel mode, because findItem returns null when
     * design_library_menu was not inflated.
     */
    private var designsLibraryItem: MenuItem? = null
    /**
     * Set by the player's drag callbacks and checked by the swipe handlers, so dragging a layer
     * never also changes the slide.
     */
    private var isDuringDrag = false
    /**
     * Tracked by hand in onPause and onResume and checked only by hideBottomSheet;
     * showBottomSheetPanel checks the lifecycle state instead.
     */
    private var isResumed: Boolean = false
    /**
     * Kept so hideSaveProgress can dismiss it; a second showSaveProgress replaces the reference to
     * the first dialog.
     */
    private var saveProgressDialog: MaterialDialog? = null
    override val presenter: EditorContract.Presenter by inject()
    override val layoutId: Int = R.layout.activity_editor

    private val errorHandler: ErrorHandlerRepository by inject()

    override fun isPlaying(): Boolean = animationView.isPlaying()

    override fun onViewBound() {
        // Gives the pager a placeholder adapter, so the first setPagerAdapter call compares ids
        // against it instead of finding a null adapter.
        mainPager.adapter = EmptyViewPager

        setupActionBar()
        setupPlayerCallbacks()
        setupInitialViews()
        bindClickListeners()
        setupBottomSheet()
    }

    private fun setupInitialViews() {
        animationView.enabledFrameEvents = true
        // Both publish buttons stay disabled until the presenter calls enabledPublishButton.
        publish.isEnabled = false
        publishPro.isEnabled = false
        setPlayButtonIcon(R.drawable.animated_play)
        setupProSubscriptionText()
    }

    private fun setupProSubscriptionText() {
        val premiumName = getString(R.string.pro_subscription)
        val text = getString(R.string.to_beam_this_template_you_needed_, premiumName)
        val spannable = SpannableString.valueOf(text)
        // Only the part of the message that matches the subscription name is coloured, wherever it
        // appears inside the formatted text.
        spannable.setSpanOnText(premiumName) {
            ForegroundColorSpan(getColor(R.color.sunsetOrange))
        }
        proSubscriptionNeededTextView.text = spannable
    }

    private fun bindClickListeners() {
        supportFragmentManager.addOnBackStackChangedListener {
            // Done is usable only while no sub-page added by addBottomSheetPage is on the back
            // stack.
            done.isEnabled = supportFragmentManager.backStackEntryCount == 0
        }
        changeBackground.clicks()
            .subscribe {
                presenter.onChangeBackgroundClick()
            }
        changeBadge.clicks()
            .subscribe {
                presenter.onChangeBadgeClick()
            }
        publish.clicks()
            .subscribe {
                presenter.onPublishClick(false)
            }
        publishPro.clicks()
            .subscribe {
                presenter.onPublishClick(true)
            }
        done.clicks()
            .subscribe {
                presenter.onDoneClick()
            }
        playOrStop.clicks()
            .subscribe {
                // Play or stop is chosen from the player's real state at click time, not from the
                // icon shown.
                if (animationView.isPlaying()) {
                    presenter.onStopClick()
                } else {
                    presenter.onPlayClick()
                }
            }
        prevSlide.clicks()
            .subscribe {
                previousSlide()
            }
        nextSlide.clicks()
            .subscribe {
                nextSlide()
            }
        // Keeps the player vertically centered in the space left above the bottom sheet
        animationView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val playerParams = animationView.layoutParams as ConstraintLayout.LayoutParams
            // viewSpace can never be smaller than the player height, because
            // calculateBottomSheetHeight never exceeds main minus player height, so the margin is
            // never negative.
            val viewSpace = main.measuredHeight - calculateBottomSheetHeight()
            playerParams.topMargin = (viewSpace - animationView.measuredHeight) / 2
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.editor_menu, menu)
        // The design library entry is added only outside tutorial and funnel modes.
        if (!presenter.isTutorial && !presenter.hasFunnel()) {
            menuInflater.inflate(R.menu.design_library_menu, menu)
        }

        undoItem = menu.findItem(R.id.undo)
        redoItem = menu.findItem(R.id.redo)
        designsLibraryItem = menu.findItem(R.id.designs_library)
        // All three items start disabled; the presenter enables them through the setters as
        // history and state allow.
        setUndoEnabled(false)
        setRedoEnabled(false)
        setDesignLibraryEnabled(false)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.undo -> {
            // Playback is stopped before the history step, so undo and redo are applied to a
            // paused player.
            if (animationView.isPlaying()) {
                presenter.onStopClick()
            }
            presenter.undo()
            true
        }
        R.id.redo -> {
            if (animationView.isPlaying()) {
                presenter.onStopClick()
            }
            presenter.redo()
            true
        }
        R.id.designs_library -> {
            presenter.openDesignLibrary()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun setBeamSize(width: Int, height: Int) {
        animationView.setBeamSize(width, height, false)
    }

    override fun setDesignLibraryEnabled(enabled: Boolean) {
        designsLibraryItem?.setState(enabled)
    }

    override fun setRedoEnabled(enabled: Boolean) {
        redoItem?.setState(enabled)
    }

    override fun setUndoEnabled(enabled: Boolean) {
        undoItem?.setState(enabled)
    }

    override fun showEditorPanel() {
        playProgress.isEnabled = true
        // Slides the panel back to its laid-out position over 200 ms, undoing any vertical offset
        // set on it before.
        editorPanel.animate()
            .translationY(0f)
            .setDuration(200)
            .start()
    }

    override fun setEditorAsTutorial() {
        // In tutorial mode the publish button reads "finish" and stays disabled until
        // enabledPublishButton is called.
        publish.setText(R.string.finish)
        publish.isEnabled = false
    }

    override fun enabledPublishButton() {
        publish.isEnabled = true;
        publishPro.isEnabled = true;
    }

    override fun updatePublishButtonVersion(needPremium: Boolean) {
        // Exactly one of publish and publishPro is shown, and the subscription notice follows
        // publishPro.
        publish.setGone(needPremium)
        publishPro.setGone(!needPremium)
        proSubscriptionNeededTextView.setGone(!needPremium)
    }

    private fun setPlayButtonIcon(drawableId: Int) {
        // A new drawable is made on each call; the !! throws if the resource cannot be created,
        // and mutate keeps its animation state apart from other users of the same resource.
        val icon: AnimatedVectorDrawableCompat = AnimatedVectorDrawableCompat.create(this, drawableId)!!
        playOrStop.setImageDrawable(icon.mutate())
    }

    override fun showBadgeMenu() {
        setPagerAdapter(BadgeAdapter(this, supportFragmentManager))
        showBottomSheetPanel()
    }

    private fun showBottomSheetPanel() {
        // Does nothing unless resumed. It pops the top sub-page so the sheet reopens at the pager,
        // then sizes and expands the sheet.
        if (this.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            supportFragmentManager.popBackStackImmediate()
            bottomSheet.layoutParams.height = calculateBottomSheetHeight()
            bottomSheet.requestLayout()
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun moveToFrame(frame: Int) {
        animationView.moveToFrame(frame)
    }

    override fun moveToLastFrame() {
        animationView.moveToLastFrame()
    }

    override fun selectSlideIndicator(index: Int) {
        stepIndicator.selectElement(index)
    }

    override fun play() {
        animationView.play()
    }

    override fun pause() {
        animationView.pause()
    }

    override fun setPlayButtonState(play: Boolean) {
        // play = true means playback is running, so the stop icon is shown; the icon animation is
        // started and the progress bar reset to 0.
        setPlayButtonIcon(if (play) R.drawable.animated_stop else R.drawable.animated_play)

        (playOrStop.drawable as AnimatedVectorDrawableCompat).apply {
            start()
        }
        playProgress.progress = 0f
    }

    private fun <T : PagerAdapter> setPagerAdapter(adapter: T) where T : HasId {
        // The adapter is replaced only when its id differs from the current one, so reopening the
        // same panel keeps its pages and the selected tab, and tabs are rebuilt only on a change.
        if (mainPager.adapter == null || !(adapter.getId() == (mainPager.adapter as HasId).getId())) {
            mainPager.setAdapter(adapter)
            tabLayout.setupWithViewPager(mainPager)
        }
    }

    private fun setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from<ConstraintLayout>(bottomSheet)
        // With a peek height of 0 and skipCollapsed, the sheet in practice moves only between
        // hidden and expanded.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior.peekHeight = 0
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, newState: Int) {
                // Any change of sheet state stops playback.
                if (animationView.isPlaying()) {
                    presenter.onStopClick()
                }
            }

            override fun onSlide(view: View, v: Float) {
                // With a zero peek height, an offset of exactly 0 marks the sheet at its lowest
                // resting position, and the focused layer is released there.
                if (v == 0f) {
                    unFocusLayer()
                }
            }
        })
    }

    override fun openBottomSheet(layer: Layer) {
        // Product tabs are offered only when the presenter has products and the tapped layer is
        // itself a product.
        val withProduct = presenter.hasProducts() && layer.isProduct()

        when (layer) {
            is TextLayer -> {
                setPagerAdapter(TextElementAdapter(this, withProduct, supportFragmentManager))
                showBottomSheetPanel()
            }
            is ImageLayer -> {
                // Differs from openImageBackground only in the second argument (false here) and in
                // where the product flag comes from.
                setPagerAdapter(
                    ImageAdapter(
                        this,
                        false,
                        presenter.unsplashEnabled,
                        presenter.etsyEnabled,
                        withProduct,
                        supportFragmentManager
                    )
                )
                showBottomSheetPanel()
            }
            is ShapeLayer -> {
                setPagerAdapter(ShapeElementAdapter(this, supportFragmentManager))
                showBottomSheetPanel()
            }
            else -> {
                hideBottomSheet()
                unFocusLayer()
            }
        }
    }

    override fun clearBottomSheet() {
        unFocusLayer()
        hideBottomSheet()
        // Resetting to the placeholder makes the next setPagerAdapter call always install a new
        // adapter, even one with the same id as before.
        mainPager.adapter = EmptyViewPager
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // The pager is reset before the superclass restores view state, and the sheet is cleared
        // afterwards, so a restored editor comes back with no panel open.
        mainPager.adapter = EmptyViewPager
        super.onRestoreInstanceState(savedInstanceState)
        clearBottomSheet()
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun hideBottomSheet() {
        // Skipped when not resumed, since popBackStackImmediate after state is saved throws
        // IllegalStateException; it pops only the top sub-page.
        if (isResumed) {
            supportFragmentManager.popBackStackImmediate()
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Half the container height, at least the minimum dimension, but never more than the room
     * below the player; e.g. main 1600, player 600, minimum 600: max(600, 800) = 800, min(800,
     * 1000) = 800.
     */
    private fun calculateBottomSheetHeight() = Math.min(
        Math.max(
            resources.getDimensionPixelSize(R.dimen.minimal_bottom_sheet_height),
            main.measuredHeight / 2
        ),
        main.measuredHeight - animationView.measuredHeight
    )

    override fun onBackPressed() {
        // Back unwinds in order: sheet sub-pages first, then an expanded sheet, and only then the
        // presenter.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            hideBottomSheet()
        } else {
            presenter.onBackPressed()
        }
    }

    override fun openColorBackground() {
        setPagerAdapter(BackgroundColorAdapter(this, supportFragmentManager))
        showBottomSheetPanel()
    }

    override fun openImageBackground(showProducts: Boolean) {
        setPagerAdapter(
            ImageAdapter(
                this,
                true,
                presenter.unsplashEnabled,
                presenter.etsyEnabled,
                showProducts,
                supportFragmentManager
            )
        )
        showBottomSheetPanel()
    }

    override fun loadAnimation(
        animation: Animation,
        hideUntilFrameReady: Boolean,
        reload: Boolean
    ): Completable {
        // The play button is enabled when loading is subscribed to, not when it completes.
        return animationView
            .loadAnimation(animation, false, hideUntilFrameReady, reload)
            .doOnSubscribe { playOrStop.isEnabled = true }
    }

    override fun showSaveDraftDialog() {
        MaterialDialog(this).message(R.string.do_you_want_to_save_draft).apply {
            positiveButton(R.string.yes) {
                presenter.onSaveDraftYesClick()
            }
            negativeButton(R.string.no) {
                presenter.onSaveDraftNoClick()
            }
            show()
        }
    }

    override fun showAbandonTutorialDialog(): Single<Boolean> {
        return MaterialDialog(this).apply {
            message(R.string.are_you_sure_finish_tutorial)
        }.showWithRxButtons(R.string.finish, R.string.no)
    }

    override fun focusLayer(name: String) {
        animationView.focusLayer(name)
    }

    override fun unFocusLayer() {
        animationView.unFocusLayer()
    }

    override fun openTextEdit() {
        startActivity(Intent(this, TextEditActivity::class.java))
    }

    override fun setupBackgroundChangeButton(show: Boolean, selectedColor: Int?) {
        val icon =  when {
            !show -> createBackgroundIcon(getColor(R.color.lightSlateGray))
            selectedColor != null -> createBackgroundIcon(selectedColor)
            else -> {
                VectorDrawableCompat.create(
                    resources,
                    R.drawable.ic_background_image,
                    theme
                )
            }
        }
        changeBackground.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
        // Index 1 is the top drawable set just above; alpha 80 of 255 dims the icon when the
        // button is disabled.
        changeBackground.compoundDrawables[1].alpha = if (show) 255 else 80
        changeBackground.isEnabled = show
    }

    private fun createBackgroundIcon(color: Int): LayerDrawable {
        // The oval layer is mutated before tinting, so the colour does not spread to other
        // drawables made from the same resource.
        return (getDrawable(R.drawable.editor_background_color_icon) as LayerDrawable).also {
            it.findDrawableByLayerId(R.id.center_oval).mutate().let { ovalShape ->
                DrawableCompat.setTint(
                    ovalShape,
                    color
                )
            }
        }
    }

    /**
     * Each page is stacked under its class name over the pager inside the sheet; back pops them
     * one at a time, and Done stays disabled while any remain.
     */
    fun addBottomSheetPage(page: Fragment) {
        supportFragmentManager.beginTransaction()
            .addToBackStack(page::class.java.name)
            .add(R.id.bottomSheetContent, page)
            .commit()
    }

    override fun showSaveProgress() {
        saveProgressDialog = MaterialDialog(this).showLoader(R.string.saving)
    }

    override fun hideSaveProgress() {
        saveProgressDialog?.dismiss()
    }

    private fun setupPlayerCallbacks() {
        animationView.gestureListener.apply {
            // A left swipe goes forward and a right swipe goes back, both ignored during a layer
            // drag.
            onSwipeLeft = (::nextSlideByGesture)
            onSwipeRight = (::prevSlideByGesture)
        }

        animationView.onAnimationLoaded = {
            presenter.onAnimationLoad()
        }
        animationView.onPlayerLoaded = {
            presenter.onPlayerLoad()
        }
        animationView.onLayerClick = {
            presenter.onLayerClick(it)
        }
        animationView.onLayerFocus = {
            presenter.onLayerFocus(it)
        }
        animationView.onLayerUnFocus = {
            presenter.onLayerUnFocus()
        }

        // When playback reaches the last frame, the stop icon animation is replayed and the
        // progress bar goes back to 0.
        animationView.onEnterLastFrame = {
            if (animationView.isPlaying()) {
                setPlayButtonState(true)
            }
        }

        animationView.onTouchDuringPlay = {
            presenter.onStopClick()
        }

        animationView.onAutoPause = {
            presenter.onStopClick()
        }

        animationView.onEnterFrame = { frame, totalFrames ->
            if (animationView.isPlaying()) {
                // Progress is a fraction of the timeline; e.g. frame 45 of 90 gives 0.5. It is
                // updated only while playing.
                playProgress.progress = frame.toFloat() / totalFrames
                presenter.onEnterFrame(frame, totalFrames)
            }
        }

        animationView.onStartDrag = {
            isDuringDrag = true
        }

        animationView.onEndDrag = { layerName, maskName, xOffset, yOffset ->
            isDuringDrag = false
            if (xOffset != 0.0 || yOffset != 0.0) {
                presenter.onEndDrag(layerName, maskName, xOffset, yOffset)
            }
        }
    }

    private fun nextSlideByGesture() {
        if (!isDuringDrag) {
            // Gesture paths pass true and button paths pass false, so the presenter can tell how
            // the slide change started.
            presenter.onNextSlide(true)
            selectNextStep()
        }
    }

    private fun prevSlideByGesture() {
        if (!isDuringDrag) {
            presenter.onPreviousSlide(true)
            selectPreviousStep()
        }
    }

    private fun previousSlide() {
        presenter.onPreviousSlide(false)
        selectPreviousStep()
    }

    private fun nextSlide() {
        presenter.onNextSlide(false)
        selectNextStep()
    }

    private fun selectPreviousStep() {
        // The index is not clamped here; from slide 0 this passes -1, and bounds are left to the
        // presenter.
        presenter.selectSlideIndex(stepIndicator.selectedItem - 1)
    }

    private fun selectNextStep() {
        presenter.selectSlideIndex(stepIndicator.selectedItem + 1)
    }

    override fun setPrevButtonEnabled(enabled: Boolean) {
        prevSlide.isEnabled = enabled
    }

    override fun setNextButtonEnabled(enabled: Boolean) {
        nextSlide.isEnabled = enabled
    }

    override fun setupSteps(stepLayers: List<NullLayer>) {
        // The slide arrows become visible only once steps are set, and the indicator's own taps
        // select a slide directly.
        prevSlide.visibility = View.VISIBLE
        nextSlide.visibility = View.VISIBLE
        stepIndicator.updateItemCount(stepLayers.size)
        stepIndicator.selectButtonListener = { index ->
            presenter.selectSlideIndex(index)
        }
    }

    override fun finishAndChangeMainScreen(screenToOpen: AppScreenToOpen) {
        val result = Intent().apply {
            // The caller reads the screen to open from the "first_app_screen" extra of this
            // result.
            putExtra("first_app_screen", screenToOpen)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun handleErrorAndShowAlertAndBack(e: Throwable) {
        // After the alert is handled, the presenter clears its state and closes the editor.
        errorHandler.handleErrorAndShowAlert(this, e) {
            presenter.clearStateAndFinish()
        }
    }
}
