/*
 * Hosts a bundled HTML/JavaScript animation player in a WebView and drives it through the Player
 * interface. loadAnimation rewrites font paths and layer classes on a computation thread and
 * serializes the animation into animationBuffer. The page fetches data.json, which is answered
 * from that buffer, and the page is then told to load it. The page reports back through the
 * methods exposed as "Android". WebView runs those on a background thread, so they hop to the main
 * thread through postToMain into disposables, which clearPendingWork drops on every load and
 * clean. play is deferred through pendingPlay until both playerLoaded and animationLoaded are
 * true, and focus or visibility changes auto-pause and resume playback.
 */
package com.obvavo.beam.players.web

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obvavo.beam.R
import com.obvavo.beam.extensions.kiloBytes
import com.obvavo.beam.extensions.rxEvaluateJavascript
import com.obvavo.beam.extensions.rxPostVisualStateCallback
import com.obvavo.beam.extensions.rxSerializeToStreamAnimation
import com.obvavo.beam.players.Player
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.caches.FontsCacheRepository
import com.obvavo.beam.repositories.caches.ImageCacheRepository
import com.obvavo.beam.tools.ByteArrayInputOutputStream
import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.Layer
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import kotlin.math.roundToInt
import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.inject

open class PlayerWebView(
    context: Context,
    attributeSet: AttributeSet? = null
) : WebView(context, attributeSet), Player, KoinComponent {

    companion object {
        const val TAG = "PlayerWebView"
    }

    /**
     * Set when play() is called before both loaded flags are true; onAnimationLoaded consumes it,
     * and pause and clean clear it.
     */
    private var pendingPlay = false

    /**
     * Set only when the page calls onPlayerLoaded and never reset here; it gates play, pause,
     * clean and unFocusLayer.
     */
    override var playerLoaded = false

    /**
     * Reset synchronously at the start of each load and by clean; set again only when the page
     * reports onAnimationLoaded.
     */
    override var animationLoaded = false

    /**
     * When true, each load first calls enabledFrameEvents(true) in the page.
     */
    override var enabledFrameEvents = false

    /**
     * True from play() until pause, clean, or the last frame of a non-looping animation; while
     * true, touches are swallowed.
     */
    private var playing = false

    override var onPlayerLoaded: (() -> Unit)? = null
    override var onAnimationLoaded: (() -> Unit)? = null
    override var onLayerClick: ((layerName: String) -> Unit)? = null
    override var onLayerFocus: ((layerName: String) -> Unit)? = null
    override var onLayerUnFocus: (() -> Unit)? = null
    override var onTouchDuringPlay: (() -> Unit)? = null
    override var onEnterLastFrame: (() -> Unit)? = null
    override var onAutoPause: (() -> Unit)? = null
    override var onEnterFrame: ((currentFrame: Int, totalFrames: Int) -> Unit)? = null
    override var onStartDrag: ((layerName: String) -> Unit)? = null
    override var onEndDrag: ((layerName: String, maskName: String, x: Double, y: Double) -> Unit)? =
        null
    /**
     * When non-null, each frame waits for rxPostVisualStateCallback to complete before this is
     * invoked.
     */
    private var onFrameReady: ((currentFrame: Int, totalFrames: Int) -> Unit)? = null

    fun setOnFrameReady(listener: ((currentFrame: Int, totalFrames: Int) -> Unit)?) { onFrameReady = listener }

    /**
     * Copied from the animation on every load.
     */
    var frameRate: Double = 0.0

    /**
     * Holds the latest loadAnimation chain, so a new load or clean can cancel it.
     */
    private var parseDisposable: Disposable? = null

    /**
     * Covers only the newest frame's notification chain; each onEnterFrame disposes the previous
     * one.
     */
    private var frameDisposable: Disposable? = null

    /**
     * Holds pending main-thread hops from postToMain; clearing it drops callbacks that are queued
     * but have not run.
     */
    private val disposables = CompositeDisposable()

    private var loop = false

    /**
     * Serialized JSON of the current animation, created with a size of 80.kiloBytes(); it is
     * written by prepareAnimationData and streamed to the page on a data.json request.
     */
    internal val animationBuffer = ByteArrayInputOutputStream(80.kiloBytes())

    /**
     * Taken when the page-side load is subscribed and used to log elapsed milliseconds in
     * onAnimationLoaded.
     */
    private var loadStartTime = 0L

    /**
     * Koin injections are lazy; the getters below resolve each dependency on first use.
     */
    private val parserLazy: Lazy<LottieAnimationParser> = inject()

    private val fontsCacheLazy: Lazy<FontsCacheRepository> = inject()

    private val imageCacheLazy: Lazy<ImageCacheRepository> = inject()

    private val errorHandlerLazy: Lazy<ErrorHandlerRepository> = inject()

    private val parser get() = parserLazy.value

    private val fontsCacheRepository get() = fontsCacheLazy.value

    private val imageCacheRepository get() = imageCacheLazy.value

    private val errorHandlerRepository get() = errorHandlerLazy.value

    protected var beamWidth = 1080

    protected var beamHeight = 1080

    /**
     * When true, onMeasure treats the available height as equal to the width, giving a square box.
     */
    private var drawInRect = false

    private var aspectRatio = 1f

    /**
     * Set only by pauseIfHidden; seeking clears it, so the view does not restart after a manual
     * move.
     */
    private var autoPaused = false

    override fun isPlaying() = playing

    init {
        settings.javaScriptEnabled = true
        settings.allowContentAccess = false
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = true
        settings.allowUniversalAccessFromFileURLs = false

        // Exposes this view to the page as the JavaScript object Android; only
        // @JavascriptInterface methods are reachable.
        addJavascriptInterface(this, "Android")

        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                // Forwards page console output to logcat; returning true marks the message
                // handled.
                Log.d(TAG, "${cm.message()}, ${cm.lineNumber()}, ${cm.sourceId()}")
                return true
            }
        }

        webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                return when {
                    // Any URL whose path ends with data.json, on any host, receives the current
                    // buffer contents as JSON.
                    request.url.path?.endsWith("data.json") ?: false ->
                        WebResourceResponse(
                            "application/json",
                            "UTF-8",
                            animationBuffer.inputStream
                        )
                    // Non-file URLs go through the image cache; returning null for file URLs lets
                    // WebView load them itself.
                    request.url.scheme != "file" -> handleRequestViaOkHttp(request.url)
                    else -> null
                }
            }
        }

        setVerticalScrollBarEnabled(false)
        loadUrl("file:///android_asset/player/player.html")
    }

    /**
     * Any exception becomes null, so WebView falls back to loading the URL itself.
     */
    private fun handleRequestViaOkHttp(uri: Uri): WebResourceResponse? {
        return try {
            imageCacheRepository.request(uri)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * During playback the page receives no touches; listeners only learn that one happened.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (playing) {
            onTouchDuringPlay?.invoke()
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * For example, 1920x1080 gives an aspectRatio of about 1.778.
     */
    override fun setBeamSize(width: Int, height: Int, drawInRect: Boolean) {
        this.drawInRect = drawInRect
        this.beamWidth = width
        this.beamHeight = height

        aspectRatio = width / height.toFloat()

        requestLayout()
    }

    /**
     * The parent must be a View, since the parent's background is set here. Portrait 0.5625 with
     * drawInRect and width 1080 gives nativeHeight 1920; height 1080 falls in range, so the view
     * measures 607x1080 on a pattern background. Width 1080 and height 500 at 1.778 give
     * nativeHeight 607, so it measures 888x500. A height of 0 takes the else branch and uses
     * nativeHeight.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        var height =
            if (drawInRect) width else View.MeasureSpec.getSize(heightMeasureSpec)

        val nativeHeight = (width / aspectRatio).toInt()

        // Full-width content would be taller than the available height: fit by height instead
        if (height in 1 until nativeHeight) {
            width = (height * aspectRatio).toInt()
            if (drawInRect) {
                (this.parent as View).setBackgroundResource(R.drawable.pattern_background)
            } else {
                (this.parent as View).background = null
            }
        } else {
            (this.parent as View).background = null
            height = nativeHeight
        }

        setMeasuredDimension(width, height)
    }

    /**
     * Cancelling the old chain, clearing queued callbacks and resetting animationLoaded happen at
     * call time, but the returned Completable is cold. On subscribe it prepares data on the
     * computation pool, switches to main, optionally enables frame events, and then calls the page
     * loader. Completion only means the script was evaluated; animationLoaded is set later by
     * onAnimationLoaded.
     */
    override fun loadAnimation(
        animation: Animation,
        loop: Boolean,
        hideUntilFrameReady: Boolean,
        reload: Boolean
    ): Completable {
        Log.i(TAG, "start loadAnimation")

        // The first onEnterFrame makes the view visible again.
        if (hideUntilFrameReady)
            visibility = INVISIBLE

        parseDisposable?.dispose()
        clearPendingWork()

        animationLoaded = false

        // Throws if the animation has no frameRate.
        frameRate = animation.frameRate!!
        this.loop = loop

        return animation
            .let { Single.just(it).flatMapCompletable { prepareAnimationData(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .andThen(
                when {
                    enabledFrameEvents -> rxEvaluateJavascript("enabledFrameEvents(true)")
                    else -> Completable.complete()
                }.andThen(
                    when {
                        // On reload the stored loop value is updated, but the page call does not
                        // receive it.
                        reload -> rxEvaluateJavascript("loadAnimationAndMoveToSameFrame()")
                        else -> rxEvaluateJavascript("loadAnimation($loop)")
                    }
                ).doOnSubscribe {
                    // Clears again just before the page calls, so callbacks queued while parsing
                    // are dropped.
                    clearPendingWork()

                    loadStartTime = System.currentTimeMillis()
                }
            )
            .doOnComplete(LoadAnimationLogAction)
            .doOnSubscribe {
                parseDisposable = it
            }
    }

    /**
     * Cancels queued main-thread callbacks and any in-flight frame chain, without touching
     * parseDisposable.
     */
    private fun clearPendingWork() {
        disposables.clear()

        frameDisposable?.dispose()
        frameDisposable = null
    }

    /**
     * The page sends coordinates as strings; they are parsed on the bridge thread before the hop
     * to main.
     */
    @JavascriptInterface
    fun onEndDrag(name: String, maskName: String, xStr: String, yStr: String) {
        val x = xStr.toDouble()
        val y = yStr.toDouble()
        postToMain { onEndDrag?.invoke(name, maskName, x, y) }
    }

    @JavascriptInterface
    fun onPlayerLoaded() {
        playerLoaded = true
        Log.i(TAG, "onPlayerLoaded")

        postToMain { onPlayerLoaded?.invoke() }
    }

    /**
     * Observing an empty Completable on the main scheduler runs the action on the main looper.
     * Keeping it in disposables lets clearPendingWork cancel it before it runs.
     */
    private fun postToMain(action: () -> Unit) {
        disposables.add(
            Completable.complete()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ForwardActionRunner(action))
        )
    }

    @JavascriptInterface
    fun onStartDrag(name: String) {
        postToMain { onStartDrag?.invoke(name) }
    }

    @JavascriptInterface
    fun onAnimationLoaded() {
        // All state changes happen on main; a deferred play starts only after the listener has
        // run.
        postToMain {
            Log.i(TAG, "animation load ${System.currentTimeMillis() - loadStartTime}")

            animationLoaded = true

            onAnimationLoaded?.invoke()

            if (pendingPlay) {
                pendingPlay = false
                play()
            }
        }
    }

    /**
     * Frame numbers arrive as decimal strings and are rounded, so "12.6" becomes 13. Disposing the
     * previous chain abandons a frame-ready wait that has not finished.
     */
    @JavascriptInterface
    fun onEnterFrame(frameNrStr: String, totalFramesStr: String) {
        frameDisposable?.dispose()

        val currentFrame = frameNrStr.toDouble().roundToInt()
        val totalFrames = totalFramesStr.toDouble().roundToInt()

        frameDisposable = notifyFrameEntered(currentFrame, totalFrames)
            .andThen(frameReadyCallback(currentFrame, totalFrames))
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * Listeners get the last index rather than the count. With totalFrames 60, frame 59 fires
     * onEnterLastFrame; a non-looping animation then clears playing without telling the page to
     * pause.
     */
    private fun notifyFrameEntered(currentFrame: Int, totalFrames: Int): Completable {
        return Completable.fromAction {
            visibility = View.VISIBLE

            onEnterFrame?.invoke(currentFrame, totalFrames - 1)

            if (currentFrame == totalFrames - 1) {
                onEnterLastFrame?.invoke()

                if (!loop)
                    playing = false
            }
        }
    }

    /**
     * Unlike onEnterFrame, this listener receives totalFrames unchanged.
     */
    private fun frameReadyCallback(currentFrame: Int, totalFrames: Int): Completable {
        if (onFrameReady == null)
            return Completable.complete()

        return rxPostVisualStateCallback()
            .doOnComplete {
                onFrameReady?.invoke(currentFrame, totalFrames)
            }
    }

    @JavascriptInterface
    fun logError(message: String) {
        postToMain { errorHandlerRepository.handleErrorAndShowNothing(PlayerWebViewException(message)) }
    }

    @JavascriptInterface
    fun focus(name: String) {
        postToMain { onLayerFocus?.invoke(name) }
    }

    @JavascriptInterface
    fun click(name: String) {
        postToMain { onLayerClick?.invoke(name) }
    }

    /**
     * This is both View.clearFocus and a page callback; it never calls super and only reports
     * onLayerUnFocus on main.
     */
    @JavascriptInterface
    override fun clearFocus() {
        postToMain { onLayerUnFocus?.invoke() }
    }

    /**
     * Hiding pauses and marks autoPaused; showing again resumes only what was auto-paused.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        if (visibility == View.VISIBLE)
            resumeIfPaused()
        else
            pauseIfHidden()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        if (hasWindowFocus)
            resumeIfPaused()
        else
            pauseIfHidden()
    }

    /**
     * This pauses without setting autoPaused, so reattaching does not resume playback.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (playing)
            pause()
    }

    private fun pauseIfHidden() {
        if (playing) {
            pause()
            autoPaused = true
            onAutoPause?.invoke()
        }
    }

    private fun resumeIfPaused() {
        if (autoPaused) {
            autoPaused = false
            play()
        }
    }

    /**
     * If either side is not loaded yet, the request is remembered and replayed by
     * onAnimationLoaded.
     */
    override fun play() {
        if (playerLoaded && animationLoaded) {
            playing = true
            evaluateJavascript("play()", null)
        } else {
            pendingPlay = true
        }
    }

    override fun moveToFrame(frame: Int) {
        autoPaused = false
        evaluateJavascript("moveToFrame($frame)", null)
    }

    override fun moveToLastFrame() {
        autoPaused = false
        evaluateJavascript("moveToLastFrame()", null)
    }

    /**
     * Unlike loadAnimation, this also cancels the parse chain and hides the view until the next
     * frame arrives.
     */
    override fun clean() {
        parseDisposable?.dispose()
        clearPendingWork()

        playing = false
        animationLoaded = false
        pendingPlay = false

        if (playerLoaded)
            evaluateJavascript("clean()", null)

        visibility = INVISIBLE
    }

    override fun pause() {
        playing = false
        pendingPlay = false

        if (playerLoaded && animationLoaded)
            evaluateJavascript("pause()", null)
    }

    override fun unFocusLayer() {
        if (playerLoaded)
            evaluateJavascript("unFocus()", null)
    }

    /**
     * JSONObject.quote escapes the name into a JavaScript string literal, so a"b becomes "a\"b".
     */
    override fun focusLayer(name: String) {
        evaluateJavascript("focusLayer(${JSONObject.quote(name)})", null)
    }

    /**
     * This works on a copy with fonts replaced. The buffer is reset on subscribe before
     * serialization, so stale data never mixes with the new data. For "Open Sans" in style "Semi
     * Bold", the family is Open_Sans, the name OpenSans and the path OpenSans-SemiBold; when style
     * equals name, no suffix is added.
     */
    private fun prepareAnimationData(animation: Animation): Completable {
        return Single.just(animation)
            .observeOn(Schedulers.computation())
            .map { a ->
                a.copy(fonts = a.fonts.copy()).apply {
                    fonts.fontsList = fonts.fontsList.map { font ->
                        val family = font.fontFamily!!.replace(" ", "_")
                        val name = font.fontFamily!!.replace(" ", "")
                        val style = font.fontStyle!!.replace(" ", "")

                        val path = "$name${if (name == style) {
                            ""
                        } else {
                            "-$style"
                        }}"

                        // The lookup tries the exact style, then name-Regular, and finally
                        // name.ttf without checking that it exists.
                        val fontUrl = when {
                            fontsCacheRepository.isFontExist(family, "$path.ttf") ->
                                "file:///android_asset/fonts/$family/$path.ttf"
                            fontsCacheRepository.isFontExist(family, "$name-Regular.ttf") ->
                                "file:///android_asset/fonts/$family/$name-Regular.ttf"
                            else ->
                                "file:///android_asset/fonts/$family/$name.ttf"
                        }

                        // The font is pointed at the chosen asset URL, and fName is set to the
                        // style-qualified path.
                        font.copy(
                            fPathType = 3,
                            fPath = fontUrl,
                            fName = path
                        )
                    }
                    // Every layer's cl is rewritten with the class string built by
                    // resolveLayerName.
                    layers.forEach { layer -> layer.cl = resolveLayerName(this, layer) }
                }
            }
            .flatMapCompletable { a ->
                parser.rxSerializeToStreamAnimation(animationBuffer, a)
                    .doOnSubscribe { animationBuffer.reset() }
            }
    }

    /**
     * Name "btn click_box" with a parent named "card" gives "click_box parent_card". Without
     * click_box the result keeps a leading space (" parent_card"), and with neither it is empty.
     * first throws if no layer has the parent index.
     */
    private fun resolveLayerName(animation: Animation, layer: Layer) = buildString {
        if (layer.name!!.contains("click_box"))
            append("click_box")

        if (layer.parent != null) {
            animation
                .layers
                .filterIsInstance<Layer>()
                .first { it.index == layer.parent }
                .let { append(" parent_${it.name!!}") }
        }
    }

    /**
     * Wraps a Kotlin lambda as an Rx Action for the postToMain subscription.
     */
    private class ForwardActionRunner(private val action: () -> Unit) : Action {

        override fun run() {
            action()
        }
    }

    /**
     * Logs once the whole load chain completes.
     */
    private object LoadAnimationLogAction : Action {

        override fun run() {
            Log.i(TAG, "loadAnimation")
        }
    }
}
