/*
 * PlayerView is a FrameLayout that holds one PlayerWebView child and implements Player by passing
 * every playback call, state read and callback property straight to that child. The two public
 * loading methods fetch the animation's image assets into the image cache and wait for the web
 * player to be loaded. They then switch to the main thread, hand the animation to the player with
 * loop and hide-until-frame-ready both true, and jump to the last frame once it is loaded.
 * Measuring defers to the child, with drawInRect deciding whether the width follows the parent's
 * spec. The repositories are resolved lazily through Koin.
 */
package com.obvavo.beam.players

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.obvavo.beam.extensions.imageUri
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.players.web.PlayerWebView
import com.obvavo.beam.repositories.caches.ImageCacheRepository
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.tools.GestureListener
import com.obvavo.bodymovin.models.Animation
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.core.KoinComponent
import org.koin.core.get

@SuppressLint("ClickableViewAccessibility")
class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?):
    FrameLayout(context, attrs), Player, KoinComponent {

    /**
     * Written only by setBeamSize and read in onMeasure to choose the width.
     */
    private var drawInRect = false
    val gestureListener = GestureListener()
    private val gestureDetector = GestureDetector(context, gestureListener)

    private val imageCacheRepository by lazy { get<ImageCacheRepository>() }
    private val assetsRepository by lazy { get<AssetsRepository>() }
    /**
     * The child wraps its width, fills the height and is centred horizontally.
     */
    private val layoutParams = LayoutParams(WRAP_CONTENT, MATCH_PARENT, Gravity.CENTER_HORIZONTAL)
    /**
     * Assigned only in init outside edit mode, so any delegating member used in edit mode throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var player: PlayerWebView

    /**
     * Returning true takes the touch away from the web view. Because of short-circuiting, the
     * gesture detector sees events only when the view is clickable and has no click listener.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) =
        hasOnClickListeners() || !isClickable || gestureDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev)

    init {
        if (!isInEditMode) {
            player = PlayerWebView(context)
            // addViewInLayout attaches the child without requesting a new layout pass while the
            // view is still being constructed.
            addViewInLayout(player, 0, layoutParams)
            // If the child already reports being loaded, onPlayerLoaded is invoked on it right
            // away instead of waiting.
            if (player.playerLoaded) player.onPlayerLoaded()

            // New children fade in over 150 ms, and removed children disappear without animation.
            val transition = LayoutTransition()
            transition.disableTransitionType(LayoutTransition.DISAPPEARING)
            transition.enableTransitionType(LayoutTransition.APPEARING)
            transition.setDuration(LayoutTransition.APPEARING, 150)
            layoutTransition = transition
        }
    }

    fun load(
        beam: Beam, drawInRect: Boolean
    ): Completable {
        // The size and drawInRect are set before loading, so measuring can proceed while the chain
        // runs. Setting onAnimationLoaded replaces any callback a caller set earlier.
        setBeamSize(beam.width, beam.height, drawInRect)
        onAnimationLoaded = {
            moveToLastFrame()
        }
        // The animation is passed down the chain after its assets finish. observeOn(main) comes
        // before awaitPlayerLoaded, so the callback is registered and the web player is driven on
        // the main thread.
        return assetsRepository.loadAnimationFromStorage(beam.jsonStorageRef)
            .flatMap { animation -> preloadAssets(animation).toSingle { animation } }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { animation -> this.awaitPlayerLoaded().andThen(Single.just(animation)) }
            .flatMapCompletable { animation -> loadAnimation(animation, true, true) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isInEditMode) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        } else {
            // The child is measured with the same specs. With drawInRect and an exact 1080 px
            // width spec, this view is 1080 px wide; otherwise it takes the child's measured
            // width. The height always comes from the child.
            player.measure(widthMeasureSpec, heightMeasureSpec)
            val width = if (drawInRect) MeasureSpec.getSize(widthMeasureSpec) else player.measuredWidth
            setMeasuredDimension(width, player.measuredHeight)
        }
    }

    override var enabledFrameEvents: Boolean
        get() = player.enabledFrameEvents
        set(value) {
            player.enabledFrameEvents = value
        }

    fun loadAnimation(animation: Animation): Completable {
        onAnimationLoaded = {
            moveToLastFrame()
        }
        // Asset fetching and waiting for the player run concurrently, and either one failing fails
        // the whole load.
        return Completable.mergeArray(awaitPlayerLoaded(), preloadAssets(animation))
            .observeOn(AndroidSchedulers.mainThread())
            .andThen(loadAnimation(animation, true, true))
    }

    override fun setBeamSize(width: Int, height: Int, drawInRect: Boolean) {
        // Stored so that onMeasure can read it on the next layout.
        this.drawInRect = drawInRect
        player.setBeamSize(width, height, drawInRect)
    }

    override fun pause() = player.pause()
    override fun play() = player.play()
    override fun moveToFrame(frame: Int) = player.moveToFrame(frame)
    override fun moveToLastFrame() = player.moveToLastFrame()
    override val playerLoaded get() = player.playerLoaded
    override fun isPlaying() = player.isPlaying()
    override val animationLoaded get() = player.animationLoaded

    override var onPlayerLoaded: (() -> Unit)?
        get() = player.onPlayerLoaded
        set(value) {
            player.onPlayerLoaded = value
        }
    override var onAnimationLoaded: (() -> Unit)?
        get() = player.onAnimationLoaded
        set(value) {
            player.onAnimationLoaded = value
        }
    override var onLayerClick: ((name: String) -> Unit)?
        get() = player.onLayerClick
        set(value) {
            player.onLayerClick = value
        }
    override var onLayerFocus: ((name: String) -> Unit)?
        get() = player.onLayerFocus
        set(value) {
            player.onLayerFocus = value
        }
    override var onLayerUnFocus: (() -> Unit)?
        get() = player.onLayerUnFocus
        set(value) {
            player.onLayerUnFocus = value
        }
    override var onTouchDuringPlay: (() -> Unit)?
        get() = player.onTouchDuringPlay
        set(value) {
            player.onTouchDuringPlay = value
        }
    override var onEnterLastFrame: (() -> Unit)?
        get() = player.onEnterLastFrame
        set(value) {
            player.onEnterLastFrame = value
        }
    override var onAutoPause: (() -> Unit)?
        get() = player.onAutoPause
        set(value) {
            player.onAutoPause = value
        }
    override var onEnterFrame: ((Int, Int) -> Unit)?
        get() = player.onEnterFrame
        set(value) {
            player.onEnterFrame = value
        }
    override var onStartDrag: ((layer: String) -> Unit)?
        get() = player.onStartDrag
        set(value) {
            player.onStartDrag = value
        }
    override var onEndDrag: ((layerName: String, action: String, left: Double, top: Double) -> Unit)?
        get() = player.onEndDrag
        set(value) {
            player.onEndDrag = value
        }

    override fun loadAnimation(
        animation: Animation, loop: Boolean, hideUntilFrameReady: Boolean, reload: Boolean
    ): Completable = player.loadAnimation(animation, loop, hideUntilFrameReady, reload)

    override fun unFocusLayer() = player.unFocusLayer()
    override fun focusLayer(name: String) = player.focusLayer(name)
    override fun clean() = player.clean()

    // Fetches every image asset of the animation into the cache and logs how long it took.
    private fun preloadAssets(
        animation: Animation
    ): Completable {
        // Captured by both lambdas: set when subscribed, then read in doFinally, which runs on
        // completion, error or disposal.
        var ts: Long = 0
        // Each asset's fetch is subscribed at once, not one after another. An empty asset list
        // completes immediately and logs about 0 ms.
        return Observable.fromIterable(animation.assets).flatMapCompletable { asset ->
            val source = asset.imageUri()
            imageCacheRepository.fetch(source)
        }.doOnSubscribe {
            ts = System.currentTimeMillis()
        }.doFinally {
            Log.i("PlayerWebView", "downloadAssets ${System.currentTimeMillis() - ts}")
        }
    }

    // Completes right away if the player is already loaded, otherwise once it reports being loaded.
    private fun PlayerView.awaitPlayerLoaded() = Completable.create { emitter ->
        when {
            // When the player is not loaded yet, assigning onPlayerLoaded replaces any existing
            // callback. The isDisposed checks keep a cancelled subscriber from being signalled.
            this.playerLoaded -> {
                if (!emitter.isDisposed) emitter.onComplete()
            }
            else -> this.onPlayerLoaded = {
                if (!emitter.isDisposed) emitter.onComplete()
            }
        }
    }
}
