/*
 * Turns the player's rendered frames into a PNG file or an encoded video. Each capture moves the
 * player to a frame and waits for the frame-ready callback. It then draws the view through the
 * base onDraw into a bitmap or onto the encoder's input surface. A video capture prepares an
 * EncodeAndMux, records the last frame after a delay, and then steps through the frames from 0,
 * asking for the next frame from inside each callback. The recording flag guards encode, so frame
 * writes and stops do nothing before prepare or after stop.
 */
package com.obvavo.beam.players.web

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import com.obvavo.beam.extensions.perform
import com.obvavo.beam.tools.EncodeAndMux
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import kotlin.math.roundToInt

class RecordWebView(
        context: Context,
        attrs: AttributeSet
): PlayerWebView(context, attrs) {

    /**
     * True only between a completed prepare and stopRecording, and encode is read only while it is
     * true.
     */
    private var recording = false

    private lateinit var encode: EncodeAndMux

    init {
        visibility = VISIBLE

        // Lets the WebView render while it is offscreen, so frames can still be captured.
        settings.offscreenPreRaster = true
    }

    /**
     * Consumes every touch without passing it on to the base handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = true

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Discards any recording in progress when the view leaves the window.
        stopRecording(true)
    }

    fun captureImage(outputFile: File)
            = Single.create<Bitmap> { emitter ->
                setOnFrameReady { frame, frames ->
                    if (!emitter.isDisposed && frame == frames - 1) {
                        val bitmap = Bitmap.createBitmap(beamWidth, beamHeight, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        drawFrame(canvas)

                        emitter.onSuccess(bitmap)
                        // Clearing the callback keeps later frame events from creating more
                        // bitmaps.
                        setOnFrameReady(null) // unregister callback
                    }
                }
            }.flatMap(BitmapFileWriter(outputFile))
                    .ignoreElement()
                    .doOnSubscribe { moveToLastFrame() }


    /**
     * The frame rate is rounded for the encoder, so 29.97 becomes 30, and the result streams the
     * progress values from recordAllFrames.
     */
    fun captureVideo(outputFile: File, audio: Boolean)
            = startRecording(outputFile, frameRate.roundToInt(), audio)
            .andThen(recordLastFrameAfterDelay())
            .andThen(recordAllFrames())

    private fun recordAllFrames()
            = Observable.create<Float> { emitter ->
                setOnFrameReady { frame, frames ->
                    if (!emitter.isDisposed) {

                        recordCurrentFrame()
                        // Progress is frame divided by count, so with 10 frames it runs from 0.0
                        // to 0.9 and never reaches 1.
                        emitter.onNext(frame.toFloat() / frames)

                        if (frame == frames - 1) {
                            // Passing false keeps the encoded output before the stream completes.
                            stopRecording(false)
                            emitter.onComplete()
                        } else {
                            moveToFrame(frame + 1)
                        }
                    }
                }
            }
            .doOnSubscribe { moveToFrame(0) }

    // moves to the last frame and, once it is ready, writes it to the encoder after a 300 ms delay
    private fun recordLastFrameAfterDelay() = Completable.create { emitter ->
        if (!emitter.isDisposed) {
            setOnFrameReady { _, _ ->
                postDelayed({
                    recordCurrentFrame()
                    emitter.onComplete()
                }, 300)
            }

            moveToLastFrame()
        }
    }


    private fun startRecording(file: File, fps: Int, audioEnabled: Boolean) =
            Completable.fromAction {
                encode = EncodeAndMux(context.applicationContext, file)

                encode.prepare(beamWidth, beamHeight, fps, audioEnabled);
                // This is set only after prepare returns, so a prepare that throws leaves
                // recording false.
                recording = true
            }.perform()

    private fun stopRecording(withoutSave: Boolean) {
        if (recording) {
            recording = false
            encode.stop(withoutSave)
        }
    }

    private fun recordCurrentFrame() {
        if (recording) {
            // draw the current content onto the encoder's input surface and save it as a frame
            val canvas = encode.inputSurface.lockHardwareCanvas()
            super.onDraw(canvas)
            encode.inputSurface.unlockCanvasAndPost(canvas)
            encode.save()
        }
    }

    /**
     * Gives the capture lambda access to the base onDraw for drawing the current content into a
     * bitmap.
     */
    private fun drawFrame(canvas: Canvas) = super.onDraw(canvas)
}
