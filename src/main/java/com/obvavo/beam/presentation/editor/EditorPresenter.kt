/*
 * Runs the editor screen. It passes user actions and player callbacks to the active-animation,
 * undo/redo, settings and publishing repositories, and it pushes their state back into the view.
 * bind subscribes to beam, error, selection, undo/redo and premium streams, then hands the beam
 * from the extras to the active-animation repository. Once the view reports the player is ready,
 * onPlayerLoad restores or loads the animation. Each emitted animation goes to the view, and
 * onAnimationLoad then positions playback. The flags initialLoad, beamLoaded and stepsPrepared,
 * plus the tutorial flags, carry state between these callbacks, and every exit path ends in
 * clearStateAndFinish.
 */
package com.obvavo.beam.presentation.editor

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.obvavo.beam.extensions.findLayer
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.database.Draft
import com.obvavo.beam.models.database.HasProductsSourceInfo
import com.obvavo.beam.models.database.Tutorial
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.models.local.ReLoginReason
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.chooseAlternativeTemplate.ChooseAlternativeTemplateActivity
import com.obvavo.beam.presentation.chooseContentType.ChooseContentTypeActivity
import com.obvavo.beam.presentation.main.AppScreenToOpen
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.LONG_TIMEOUT
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.database.DraftsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationBadgeRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.beam.repositories.templates.MoveItemsRepository
import com.obvavo.beam.repositories.templates.TemplateStatsRepository
import com.obvavo.beam.repositories.templates.UndoRedoRepository
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.ImageLayer
import com.obvavo.bodymovin.models.layers.Layer
import com.obvavo.bodymovin.models.layers.NullLayer
import com.obvavo.bodymovin.models.layers.ShapeLayer
import com.obvavo.bodymovin.models.layers.SolidLayer
import com.obvavo.bodymovin.models.layers.TextLayer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.TimeUnit

class EditorPresenter(
    private val assetsRepository: AssetsRepository,
    private val draftsRepository: DraftsRepository,
    private val firebaseConfigRepository: FirebaseConfigRepository,
    private val animationBadgeRepository: AnimationBadgeRepository,
    private val activeAnimationRepository: ActiveAnimationRepository,
    private val animationEditorRepository: AnimationEditorRepository,
    private val templateStatsRepository: TemplateStatsRepository,
    private val authenticationRepository: AuthenticationRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val localSettingsRepository: LocalSettingsRepository,
    private val undoRedoRepository: UndoRedoRepository,
    private val moveItemsRepository: MoveItemsRepository,
    private val etsyRepository: EtsyRepository
): BasePresenter<EditorContract.View>(), EditorContract.Presenter {

    override val unsplashEnabled: Boolean
        get() = firebaseConfigRepository.enableUnsplash
    override val etsyEnabled: Boolean
        get() = etsyRepository.shouldShow()

    /**
     * Becomes true the first time setupSteps runs on an animation with slides, and it never
     * resets. Slide selections are ignored until then.
     */
    private var stepsPrepared = false
    /**
     * Tutorial only: set once the last slide has been shown. After that, back press finishes the
     * tutorial without the abandon dialog.
     */
    private var lastSlideShown = false
    /**
     * Set only by observeTutorialFinished, and only ever to true. Finishing the tutorial then
     * opens the ADD screen.
     */
    private var tutorialFinished = false
    override var isTutorial = false
    override var openMainAfterEditorFinish = false

    /**
     * True from each beam emission until the next onAnimationLoad. It tells applyAnimation and
     * onAnimationLoad that the animation belongs to a newly set beam rather than being an edit.
     */
    private var beamLoaded = false

    /**
     * Holds the pending view.loadAnimation subscription, so that a newer animation cancels a load
     * that is still running.
     */
    private var animationDisposable: Disposable? = null
    /**
     * True until the first onAnimationLoad. The first load logs the template type and shows the
     * editor panel.
     */
    private var initialLoad = true

    /**
     * Extras are required, and the !! throws without them. The streams are subscribed before
     * restoreBeam pushes the beam into the repository.
     */
    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        localSettingsRepository.isEditorRunning = true
        openMainAfterEditorFinish = extras!!.getBoolean(OPEN_MAIN_AFTER_EDITOR_FINISH, false)
        subscribeBeamChanges()
        subscribeCriticalErrors()
        subscribeSelectedLayer()
        subscribeUndoRedo()
        observePublishButtonVersion()
        restoreBeam(savedInstanceState, extras)
    }

    override fun hasFunnel(): Boolean = activeAnimationRepository.productsSourceInfo.hasFunnel()
    override fun hasProducts(): Boolean = activeAnimationRepository.productsSourceInfo.isSalesType()

    private fun subscribeBeamChanges() {
        activeAnimationRepository.beamObservable
            .subscribe(this::onBeamChanged, view::handleErrorAndShowToast)
            .register(this)
    }

    /**
     * On a fresh start the beam must be in the extras under BEAM_KEY. Product source info is
     * pushed only for beams that carry it. After recreation nothing is read from the extras; only
     * the animation is cleared.
     */
    private fun restoreBeam(savedInstanceState: Bundle?, extras: Bundle) {
        if (savedInstanceState == null) {
            val beam = extras.getParcelable<Beam>(BEAM_KEY)!!
            activeAnimationRepository.beamChange(beam)
            if(beam is HasProductsSourceInfo) {
                activeAnimationRepository.productsSourceInfoChange(beam.createProductsSourceInfo())
            }
        } else {
            //When config has changed
            activeAnimationRepository.clearAnimation()
        }
    }

    private fun onBeamChanged(beam: Beam) {
        // Must run before logBeamAnalytics, because the screen name there depends on isTutorial.
        applyTutorialState(beam)
        view.setBeamSize(beam.width, beam.height)
        logBeamAnalytics(beam)
        markTemplateOpened(beam)
        beamLoaded = true
    }

    private fun applyTutorialState(beam: Beam) {
        isTutorial = beam is Tutorial
        // Tutorial edits are kept out of the persisted undo history.
        undoRedoRepository.persistHistoryEnabled = !isTutorial
        if (isTutorial) view.setEditorAsTutorial()
    }

    private fun subscribeUndoRedo() {
        undoRedoRepository.historyStateObservable
            .subscribe { refreshUndoRedo() }
            .register(this)
    }

    private fun subscribeSelectedLayer() {
        activeAnimationRepository.selectedLayerObservable
            .subscribe {
                // A NullLayer selection means nothing is selected, so the bottom sheet is cleared
                // instead of opened.
                if (it is NullLayer) {
                    view.clearBottomSheet()
                } else {
                    showLayerSelection(it)
                }
            }.register(this)
    }

    private fun subscribeCriticalErrors() {
        activeAnimationRepository.criticalErrorObservable
            .subscribe(view::handleErrorAndShowAlertAndBack)
            .register(this)
    }

    override fun unbind() {
        super.unbind()
        localSettingsRepository.isEditorRunning = false
    }

    /**
     * Called by the view once the player is ready. Animation changes are subscribed before
     * loadEditorState, so the animation it produces reaches applyAnimation.
     */
    override fun onPlayerLoad() {
        subscribeAnimationChanges()
        subscribeSlideSelection()
        loadEditorState()
    }

    private fun loadEditorState() {
        val beam = activeAnimationRepository.beam
        markTemplateOpened(beam)
        FirebaseCrashlytics.getInstance().setCustomKey(BEAM_KEY, beam.key)
        if (isTutorial) {
            observeTutorialFinished()
        }
        // Records whether saved state was used. It is passed inverted to animationChange: a
        // successful restore gives animationChange(animation, false), and a fallback load from
        // storage gives animationChange(animation, true).
        var restored = true
        activeAnimationRepository.restoreState()
            .onErrorResumeNext { _: Throwable ->
                restored = false
                // Fallback when restoreState fails: the animation JSON is loaded from the beam's
                // storage reference and a badge is added at the start if needed.
                assetsRepository.loadAnimationFromStorage(beam.jsonStorageRef)
                    .flatMap(animationBadgeRepository::addBadgeAtStartIfNeeded)
                    .observeOn(AndroidSchedulers.mainThread())
                }
            .subscribe(
                { animation -> activeAnimationRepository.animationChange(animation, !restored) },
                view::handleErrorAndShowAlert
            )
            .register(this)
    }

    private fun logBeamAnalytics(beam: Beam) {
        // Ratio and template key come from the repository's current beam, while the premium flag
        // comes from the beam parameter.
        analyticsRepository.logEvent(EventType.TEMPLATE_RATIO, activeAnimationRepository.beam.ratio)
        analyticsRepository.logEvent(EventType.TEMPLATE_TEMPLATE_ID, activeAnimationRepository.beam.templateKey)
        analyticsRepository.logEvent(EventType.TEMPLATE_PACKAGE, if (beam.premium) EventParameter.PRO else EventParameter.FREE)
        analyticsRepository.setScreenName(view.activity, if (isTutorial) ScreenName.EDITOR_TUTORIAL else ScreenName.EDITOR)
    }

    private fun observePublishButtonVersion() {
        // Re-evaluates whenever the beam or the premium status emits. Only the premium flag is
        // passed on, and the beam is read again from the repository.
        Observables.combineLatest(
            activeAnimationRepository.beamObservable,
            subscriptionRepository.observePremiumUser()
        ) { _, isPremiumUser -> isPremiumUser }
            .subscribe(this::updatePublishButtonVersion, view::handleErrorAndShowAlertAndBack)
            .register(this)
    }

    private fun updatePublishButtonVersion(isPremiumUser: Boolean) {
        // The Pro variant is shown only to a non-premium user on a premium beam; a premium user on
        // a premium beam gets false.
        view.updatePublishButtonVersion(!isPremiumUser && activeAnimationRepository.beam.premium)
    }

    private fun observeTutorialFinished() {
        userSettingsRepository.observeIsTutorialFinished()
            .subscribe({
                    // False emissions are ignored, so the publish button is enabled and
                    // tutorialFinished is set only on true.
                    if (it) {
                        tutorialFinished = it
                        view.enabledPublishButton()
                    }
            }, view::handleErrorSilently)
            .register(this)
    }

    private fun markTemplateOpened(beam: Beam) {
        // Tutorials are not counted as opened templates. This runs from both onBeamChanged and
        // loadEditorState, and failures are swallowed silently.
        if (beam !is Tutorial) {
            templateStatsRepository.templateOpened(beam.templateKey)
                .subscribe({}, view::handleErrorSilently)
                .register(this)
        }
    }

    override fun undo() {
        analyticsRepository.logEvent(EventType.EDITOR_UNDO)
        undoRedoRepository.undo()
            .subscribe({}, view::handleErrorAndShowToast)
            .register(this)
    }

    override fun redo() {
        analyticsRepository.logEvent(EventType.EDITOR_REDO)
        undoRedoRepository.redo()
            .subscribe({}, view::handleErrorAndShowToast)
            .register(this)
    }

    private fun subscribeAnimationChanges() {
        // For each emitted animation this refreshes undo/redo, the background button and the slide
        // steps. The design library is disabled for slide animations. The animation is then loaded
        // into the view. In a tutorial, publish stays disabled until the tutorial is finished or
        // the last slide is shown.
        activeAnimationRepository.animationObservable
            .subscribe {animation ->
                refreshUndoRedo()
                setupBackgroundButton()
                setupSteps()
                view.setDesignLibraryEnabled(!activeAnimationRepository.hasSlides())
                applyAnimation(animation)
                if (!isTutorial) view.enabledPublishButton()
            }
            .register(this)
    }

    private fun refreshUndoRedo() {
        view.setUndoEnabled(undoRedoRepository.canUndo())
        view.setRedoEnabled(undoRedoRepository.canRedo())
    }

    private fun applyAnimation(animation: Animation) {
        animationDisposable?.dispose()
        // The first flag is true on the initial load or after a beam change. The second is true
        // only for later edits of the same beam. With initialLoad=false and beamLoaded=false the
        // call is loadAnimation(animation, false, true).
        animationDisposable = view.loadAnimation(animation, initialLoad || beamLoaded, !initialLoad && !beamLoaded)
            .subscribe({}, view::handleErrorAndShowToast)
            .register(this)
    }

    private fun subscribeSlideSelection() {
        // Drops selections that arrive before setupSteps has built the indicators, or when the
        // animation has no slides.
        activeAnimationRepository.selectedSlideObservable
            .filter { stepsPrepared && activeAnimationRepository.hasSlides() }
            .subscribe(this::moveToSlide, view::handleErrorAndShowToast)
            .register(this)
    }

    private fun moveToSlide(index: Int) {
        // Seeks only while paused and for an index inside the slide list. The last slide seeks to
        // the final frame; other slides seek through moveToSlideFrame.
        if (!view.isPlaying() && index >= 0 && index < activeAnimationRepository.slideLayers().size) {
            if (activeAnimationRepository.slideLayers().lastIndex == index) {
                view.moveToLastFrame()
            } else {
                moveToSlideFrame(index)
            }
        }
        // The indicator, background button and navigation buttons are updated even when no seek
        // happened, for example during playback.
        view.selectSlideIndicator(index)
        setupBackgroundButton()
        updateSlideButtons(index)
        // While paused, an undo/redo restore only unfocuses the layer, and any other slide change
        // clears the bottom sheet.
        if (!view.isPlaying()) if(undoRedoRepository.isDuringRestore()) view.unFocusLayer() else view.clearBottomSheet()
        // Reaching the last slide in a tutorial enables publishing and lets back press skip the
        // abandon dialog.
        if(isTutorial && activeAnimationRepository.displaysLastSlide()) {
            lastSlideShown = true
            view.enabledPublishButton()
        }
    }

    /**
     * A null index enables both buttons. With three slides, index 0 disables Previous, index 2
     * disables Next, and index 1 enables both.
     */
    private fun updateSlideButtons(index: Int?) {
        view.setPrevButtonEnabled(index == null || index != 0)
        view.setNextButtonEnabled(index == null || index != activeAnimationRepository.slideLayers().lastIndex)
    }

    private fun setupBackgroundButton() {
        // The same isBackgroundLayer source feeds two subscriptions. False hides the colour
        // swatch, and true looks up the background layer. Each call adds new subscriptions, and
        // this runs on every animation emission and slide move.
        activeAnimationRepository.isBackgroundLayer
            .filter { !it }
            .subscribe({ view.setupBackgroundChangeButton(false) }, view::handleErrorAndShowToast)
            .register(this)
        activeAnimationRepository.isBackgroundLayer
            .filter { it }
            .flatMap { activeAnimationRepository.backgroundLayer }
            .subscribe ({ layer ->
                if (layer is SolidLayer) {
                    // Only a solid background has a colour to show, parsed from its colour string.
                    // Other background layers get the button with no colour.
                    view.setupBackgroundChangeButton(true, Color.parseColor(layer.solidColor))
                } else {
                    view.setupBackgroundChangeButton(true)
                }
            }, view::handleErrorAndShowToast)
            .register(this)
    }

    private fun setupSteps() {
        if (activeAnimationRepository.hasSlides()) {
            // The selected index is read before the view rebuilds the steps, and it is reapplied
            // to the new indicators.
            val selectedSlide = activeAnimationRepository.selectedSlideIndex
            view.setupSteps(activeAnimationRepository.slideLayers())
            view.selectSlideIndicator(selectedSlide)
            stepsPrepared = true
        }
    }

    /**
     * Called by the view when a load finishes. The first load logs slideshow versus simple, seeks
     * to the first slide and shows the editor panel. A later load seeks again only for a new beam.
     * Edits of the same beam keep the current position because beamLoaded is reset here.
     */
    override fun onAnimationLoad() {
        if (initialLoad) {
            initialLoad = false
            analyticsRepository.logEvent(EventType.TEMPLATE_TYPE, if (activeAnimationRepository.hasSlides()) EventParameter.SLIDESHOW else EventParameter.SIMPLE)
            moveToFirstSlide()
            view.showEditorPanel()
        } else if (beamLoaded) {
           moveToFirstSlide()
        }
        beamLoaded = false
        undoRedoRepository.onAnimationLoad()
    }

    private fun moveToFirstSlide() {
        // Without slides, the player rests on the last frame.
        if (activeAnimationRepository.hasSlides()) {
            moveToSlide(0)
        } else {
            view.moveToLastFrame()
        }
    }

    override fun onSaveDraftYesClick() {
        // Requires a network connection, then a non-anonymous login. Progress is shown only after
        // the login succeeds.
        networkStateRepository.requireNetworkConnectedOrError().andThen(
            authenticationRepository.reLoginIfAnonymous(view.activity, ReLoginReason.DRAFT)
        )
        .doOnSuccess { view.showSaveProgress() }
        .flatMapCompletable {
            // The save is bounded by LONG_TIMEOUT seconds, and the timeout is scheduled on the
            // main thread. On success the editor closes. The progress is hidden on success and on
            // failure.
            draftsRepository.saveDraft(
                Draft.createFrom(activeAnimationRepository.beam, activeAnimationRepository.productsSourceInfo),
                activeAnimationRepository.animation
            )
            .timeout(LONG_TIMEOUT, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        }
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally { view.hideSaveProgress() }
        .subscribe({ clearStateAndFinish() }, view::handleErrorAndShowAlert)
        .register(this)
    }

    override fun onSaveDraftNoClick() = clearStateAndFinish()

    override fun onPublishClick(isPro: Boolean) {
        // In a tutorial, the publish button finishes the tutorial instead of publishing.
        if(isTutorial) {
            analyticsRepository.logEvent(EventType.EDITOR_MENU, EventParameter.FINISH)
            finishTutorial()
        }else {
            analyticsRepository.logEvent(EventType.EDITOR_MENU, if(isPro) EventParameter.PRO else EventParameter.PUBLISH)
            requestPublish()
        }
    }

    /**
     * With skipConfirm false, the abandon dialog is shown and a false answer is filtered out, so
     * nothing happens. After the finished flag is saved, the ADD screen opens only if the tutorial
     * had been reported finished before.
     */
    private fun finishTutorial(skipConfirm: Boolean = true) {
        (if(skipConfirm) Single.just(true) else view.showAbandonTutorialDialog())
            .filter { it }
            .flatMapCompletable {
                userSettingsRepository.setTutorialFinished()
                .doOnComplete { clearStateAndFinish(if(tutorialFinished) AppScreenToOpen.ADD else null)}
            }
            .subscribe({}, view::handleErrorAndShowAlert)
            .register(this)
    }

    private fun requestPublish() {
        // Publishing requires a non-anonymous login. Premium beams also require buyIfNeeded to
        // complete. The activity returned by the login step is what opens the next screen.
        authenticationRepository.reLoginIfAnonymous(view.activity, ReLoginReason.SHARE)
        .flatMap { activity ->
            if(activeAnimationRepository.beam.premium) {
                subscriptionRepository.buyIfNeeded(view.activity, BuyProReason.PRO_TEMPLATE)
                    .toSingleDefault(activity)
            } else {
                Single.just(activity)
            }
        }
        .subscribe(this::openChooseContentType, view::handleErrorAndShowAlert)
        .register(this)
    }

    private fun openChooseContentType(activity: Activity) {
        // The slideshow flag is resolved from the beam before ChooseContentTypeActivity starts
        // with that flag and the beam.
        assetsRepository.getIsSlideShow(activeAnimationRepository.beam)
            .subscribe({ isSlideShow ->
                val i = Intent(activity, ChooseContentTypeActivity::class.java)
                i.putExtra("slideShowExtraKey", isSlideShow)
                i.putExtra(BEAM_KEY, activeAnimationRepository.beam)
                activity.startActivity(i)
            }, view::handleErrorAndShowAlert)
            .register(this)
    }

    override fun onLayerClick(name: String) {
        val animation = activeAnimationRepository.animation
        // The lookup runs inside fromCallable, so a lookup that throws goes to the silent error
        // handler. Text opens the text editor. Images open the cropper unless the name is exactly
        // "badge". Badges and other layer types close the selection.
        Single.fromCallable { animation.findLayer<Layer>(name) }
            .subscribe({ layer ->
                when (layer) {
                    is TextLayer -> openTextEditor()
                    is ImageLayer -> if (layer.name != "badge") openImageEditor() else onDoneClick()
                    else -> onDoneClick()
                }
            }, view::handleErrorSilently)
            .register(this)
    }

    private fun openTextEditor() {
        view.openTextEdit()
        analyticsRepository.logEvent(EventType.EDITOR_SELECT, EventParameter.TEXT_ENTER)
    }

    private fun openImageEditor() {
        // Prevents a second crop flow from starting while an edit is still in progress.
        if (!animationEditorRepository.isDuringEdit) {
            animationEditorRepository.onCropAnimationImage(view.activity, false)
                .subscribe({}, view::handleErrorAndShowAlert)
                .register(this)
        }
    }

    override fun onLayerFocus(name: String) {
        val animation = activeAnimationRepository.animation
        // Selects the layer by its found name. selectLayer drives showLayerSelection through
        // selectedLayerObservable, and the in-progress edit flag is cleared.
        Single.fromCallable { animation.findLayer<Layer>(name) }
            .subscribe({ layer ->
                activeAnimationRepository.selectLayer(layer.name!!)
                animationEditorRepository.isDuringEdit = false
            }, view::handleErrorSilently)
            .register(this)
    }

    private fun showLayerSelection(layer: Layer) {
            layer.name?.let { view.focusLayer(it) }
            // Unlike onLayerClick, this badge check ignores case.
            if (layer.name.equals("badge", true)) {
                openBadgeMenu()
            } else {
                // Only text, image and shape selections are logged. Other layer types open the
                // sheet with no event.
                when (layer) {
                    is TextLayer -> analyticsRepository.logEvent(EventType.EDITOR_SELECT, EventParameter.TEXT)
                    is ImageLayer -> analyticsRepository.logEvent(EventType.EDITOR_SELECT, EventParameter.IMAGE)
                    is ShapeLayer -> analyticsRepository.logEvent(EventType.EDITOR_SELECT, EventParameter.SHAPE)
                }
                localSettingsRepository.clearLastSearch()
                view.openBottomSheet(layer)
            }
    }

    private fun openBadgeMenu() {
        analyticsRepository.logEvent(EventType.EDITOR_MENU, EventParameter.BADGE)
        // The badge menu needs a non-anonymous user. If login fails, the focus and the sheet are
        // dropped before the error is shown.
        authenticationRepository
            .reLoginIfAnonymous(view.activity, ReLoginReason.BADGE)
            .subscribe({ view.showBadgeMenu() }, { error ->
                view.unFocusLayer()
                view.hideBottomSheet()
                view.handleErrorAndShowToast(error)
            })
            .register(this)
    }

    override fun onChangeBadgeClick() {
        activeAnimationRepository.selectLayer("badge")
        // When the animation has no badge, focus and the badge menu are opened directly.
        if (!animationBadgeRepository.isBadgeExist(activeAnimationRepository.animation)) {
            view.focusLayer("badge")
            view.showBadgeMenu()
        }
    }

    override fun onLayerUnFocus() {
        view.hideBottomSheet()
        activeAnimationRepository.unSelectLayer()
    }

    override fun onPlayClick() {
        analyticsRepository.logEvent(EventType.EDITOR_NAVIGATION,  EventParameter.PLAY)
        // Playback always restarts from slide 0 and frame 0. The play button then switches to its
        // stop state.
        activeAnimationRepository.selectSlide(0)
        view.moveToFrame(0)
        view.play()
        view.setPlayButtonState(false)
    }

    override fun onEnterFrame(frame: Int, totalFrame: Int) {
        val slideLayers = activeAnimationRepository.slideLayers()
        if (slideLayers.isNotEmpty()) {
            // Slide bounds are inclusive at both ends, and the first match wins. With slides
            // [0,59] and [59,120], frame 59 selects slide 0. A frame outside every slide leaves
            // the selection unchanged.
            val index = slideLayers.indexOfFirst { frame >= it.inPoint!! && frame <= it.outPoint!! }
            if (index != -1) {
                activeAnimationRepository.selectSlide(index)
            }
        }
    }

    override fun onStopClick() {
        analyticsRepository.logEvent(EventType.EDITOR_NAVIGATION,  EventParameter.STOP)
        view.pause()
        // After pausing, the player rests on the selected slide's end frame, or on the last frame
        // when there are no slides.
        if (activeAnimationRepository.hasSlides()) {
            moveToSlideFrame(activeAnimationRepository.selectedSlideIndex)
        } else {
            view.moveToLastFrame()
        }
        view.setPlayButtonState(true)
    }

    override fun onChangeBackgroundClick() {
        analyticsRepository.logEvent(EventType.EDITOR_MENU,  EventParameter.BACKGROUND)
        // Image backgrounds open the image picker; any other background opens the colour picker.
        activeAnimationRepository.isImageBackgroundLayer
            .subscribe({ isImageBackground ->
                analyticsRepository.logEvent(EventType.EDITOR_SELECT,  EventParameter.BACKGROUND)
                if (isImageBackground) {
                    openImageBackgroundPicker()
                } else {
                    view.openColorBackground()
                }
            }, view::handleErrorAndShowToast)
            .register(this)
    }

    private fun openImageBackgroundPicker() {
        activeAnimationRepository.isBackgroundLayerHasProduct()
            .subscribe({ hasProduct ->
                view.openImageBackground(hasProducts() && hasProduct)
            }, view::handleErrorAndShowToast)
            .register(this)
    }

    override fun selectSlideIndex(index: Int) {
        // Out-of-range indices are ignored. A valid selection stops playback first and resets the
        // play button.
        if (index >= 0 && index <= activeAnimationRepository.slideLayers().lastIndex) {
            if (view.isPlaying()) {
                view.pause()
                view.setPlayButtonState(true)
            }
            activeAnimationRepository.selectSlide(index)
        }
    }

    override fun onNextSlide(isGesture: Boolean) = analyticsRepository.logEvent(EventType.EDITOR_NAVIGATION, if(isGesture) EventParameter.SLIDE_TO_NEXT else EventParameter.GO_TO_NEXT)
    override fun onPreviousSlide(isGesture: Boolean) = analyticsRepository.logEvent(EventType.EDITOR_NAVIGATION, if(isGesture) EventParameter.SLIDE_TO_PREVIOUS else EventParameter.GO_TO_PREVIOUS)

    override fun onEndDrag(name: String, maskName: String, x: Double, y: Double) {
        moveItemsRepository.moveLayer(name, maskName, x, y)
    }

    private fun moveToSlideFrame(index: Int) {
        // If the repository reports that the last slide is displayed, the final frame is used
        // whatever the index.
        if (activeAnimationRepository.displaysLastSlide()) {
            view.moveToLastFrame()
        } else {
            val layer = activeAnimationRepository.slideLayers()[index]
            // Seeks to the slide's outPoint, truncated toward zero. An outPoint of 59.9 seeks to
            // frame 59.
            view.moveToFrame(layer.outPoint!!.toInt())
        }
    }

    override fun onBackPressed() {
        if(isTutorial) {
            // In a tutorial, the abandon dialog is skipped once the tutorial is finished or the
            // last slide has been shown. Outside a tutorial, unsaved changes lead to the
            // save-draft dialog.
            finishTutorial(tutorialFinished || lastSlideShown)
        }else {
            if (activeAnimationRepository.didAnimationChange) {
                view.showSaveDraftDialog()
            } else {
                clearStateAndFinish()
            }
        }
    }

    override fun openDesignLibrary() {
        // The layer is deselected before the design library opens with the current beam.
        activeAnimationRepository.unSelectLayer()
        view.startActivity(ChooseAlternativeTemplateActivity::class.java) {
            putExtra(BEAM_KEY, activeAnimationRepository.beam)
        }
    }

    /**
     * The repository state is cleared before leaving. openMainAfterEditorFinish takes precedence
     * over openAfterFinish; with neither, the activity just finishes.
     */
    override fun clearStateAndFinish(openAfterFinish: AppScreenToOpen?){
        view.clearBottomSheet()
        activeAnimationRepository.clearState()
        if(openMainAfterEditorFinish) {
            view.startActivityAndFinish(MainActivity::class.java)
        } else if(openAfterFinish!=null) {
            view.finishAndChangeMainScreen(openAfterFinish)
        } else {
            view.finish()
        }
    }

    override fun onDoneClick() {
        view.clearBottomSheet()
        activeAnimationRepository.unSelectLayer()
    }

    companion object {
        /**
         * Used both as the bundle key for the beam and as the Crashlytics custom key for the
         * beam's key.
         */
        const val BEAM_KEY = "beamKey"
        const val OPEN_MAIN_AFTER_EDITOR_FINISH = "openMainAfterEditorFinish"
    }

}
