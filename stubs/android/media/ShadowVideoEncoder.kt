// Stand-in for the device's hardware video encoder (a program of the device, not rebuilt): under
// Robolectric, the start command and the tests load this shadow of MediaCodec, which keeps
// Robolectric's own ShadowMediaCodec for configuring and its format change, and adds the input
// surface. What is drawn on that surface's canvas lands in a bitmap of the configured size; each
// frame posted comes back as one output buffer, a key frame holding the picture as a JPEG image
// (the output format says `image/jpeg`), after one codec-config buffer; signalling the end of
// input queues the end-of-stream buffer.
package android.media

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Surface
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec

@Implements(MediaCodec::class)
class ShadowVideoEncoder : ShadowMediaCodec() {
    private val pendingOutput = ArrayDeque<Pair<ByteBuffer, MediaCodec.BufferInfo>>()
    private val dequeuedOutput = HashMap<Int, ByteBuffer>()

    @Implementation
    fun createInputSurface(): Surface {
        val format = getInputFormat()
        // The codec-config buffer holds just the text image/jpeg, not the codec-specific data a
        // real encoder puts there.
        queueOutput("image/jpeg".toByteArray(), MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
        return EncoderInputSurface(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT)) { frame ->
            val jpeg = ByteArrayOutputStream()
            frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
            queueOutput(jpeg.toByteArray(), MediaCodec.BUFFER_FLAG_KEY_FRAME)
        }
    }

    @Implementation
    fun signalEndOfInputStream() {
        queueOutput(ByteArray(0), MediaCodec.BUFFER_FLAG_END_OF_STREAM)
    }

    /**
     * A real encoder reports the codec it was configured with; this shadow always reports
     * image/jpeg.
     */
    @Implementation
    override fun getOutputFormat(): MediaFormat = super.getOutputFormat().apply { setString(MediaFormat.KEY_MIME, "image/jpeg") }

    private fun queueOutput(data: ByteArray, flags: Int) {
        val info = MediaCodec.BufferInfo().apply { set(0, data.size, System.nanoTime() / 1000, flags) }
        pendingOutput.addLast(ByteBuffer.wrap(data) to info)
    }

    /** The format change comes first (from ShadowMediaCodec), then the queued buffers in order. */
    @Implementation
    override fun native_dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long): Int {
        // timeoutUs is not used: with nothing queued, this returns INFO_TRY_AGAIN_LATER at once,
        // where MediaCodec waits up to the timeout.
        val formatChange = super.native_dequeueOutputBuffer(info, 0)
        if (formatChange == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) return formatChange
        val (buffer, bufferInfo) = pendingOutput.removeFirstOrNull() ?: return MediaCodec.INFO_TRY_AGAIN_LATER
        val index = generateSequence(0) { it + 1 }.first { it !in dequeuedOutput }
        dequeuedOutput[index] = buffer
        info.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags)
        return index
    }

    /** Output buffers are the encoded frames themselves, not ShadowMediaCodec's fixed ones. */
    @Implementation
    override fun getBuffers(input: Boolean): Array<ByteBuffer>? = if (input) super.getBuffers(true) else null

    @Implementation
    override fun getBuffer(input: Boolean, index: Int): ByteBuffer? = if (input) super.getBuffer(true, index) else dequeuedOutput[index]

    @Implementation
    override fun releaseOutputBuffer(index: Int, render: Boolean) {
        dequeuedOutput.remove(index)
    }
}

/** The encoder's input surface: a canvas over one bitmap, handed on each time a frame is posted. */
class EncoderInputSurface(width: Int, height: Int, private val onFrame: (Bitmap) -> Unit) : Surface() {
    private val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    override fun lockHardwareCanvas(): Canvas {
        frame.eraseColor(Color.BLACK)
        return Canvas(frame)
    }

    override fun unlockCanvasAndPost(canvas: Canvas) {
        onFrame(frame)
    }
}
