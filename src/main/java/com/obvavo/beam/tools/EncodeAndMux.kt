/*
 * Encodes frames drawn onto an input Surface into H.264 video and writes them to an MP4 file,
 * optionally adding an AAC track read from a bundled asset. Callers call prepare, render each
 * frame to inputSurface, call save after each frame to move encoded output into the muxer, and
 * finally call stop. drainEncoder starts the muxer on the encoder's first output-format change and
 * adds the audio track at that moment, so the extractor must already be open by then. Audio
 * samples are written in a single pass during stop, after the video. Video timestamps come from a
 * frame counter, not from the encoder.
 */
package com.obvavo.beam.tools

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import android.view.Surface
import com.obvavo.beam.extensions.megaBytes
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

class EncodeAndMux(private val context: Context, private val outputFile: File) {
    private var width = 0
    private var height = 0
    private var frameRate = 0
    /**
     * Milliseconds per frame, used to build presentation times; for example 33.33 at 30 fps.
     */
    private var frameDurationMs = 0.0
    private var bitRate = 4.megaBytes()
    private lateinit var encoder: MediaCodec
    private lateinit var bufferInfo: MediaCodec.BufferInfo
    lateinit var inputSurface: Surface
    /**
     * Both track indexes stay -1 until drainEncoder adds the tracks to the muxer.
     */
    private var videoTrackIndex = -1
    private var audioTrackIndex = -1

    private var muxerStarted = false
    private var frameCount = 0
    private lateinit var muxer: MediaMuxer

    private var audioEnabled = false
    private var audioExtractor: MediaExtractor? = null

    /**
     * Must run before inputSurface is used. It deletes any existing output file, creates the muxer
     * and encoder, and opens the audio asset if audio is true.
     */
    fun prepare(width: Int, height: Int, frameRate: Int, audio: Boolean) {
        this.width = width
        this.height = height
        this.frameRate = frameRate
        this.frameDurationMs = 1000 / frameRate.toDouble()
        this.frameCount = 0
        this.audioEnabled = audio
        startEncoding()
        if (audio) {
            openAudioExtractor()
        }
    }

    private fun openAudioExtractor() {
        audioExtractor = MediaExtractor()
        val afd: AssetFileDescriptor = context.assets.openFd("sample.aac")
        audioExtractor?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        // Only track 0 is selected, and its format is the one later given to the muxer.
        audioExtractor?.selectTrack(0)
    }

    /**
     * Call this after each frame is rendered to inputSurface. It writes whatever encoded output is
     * ready and returns once the encoder has none within the 10 ms wait.
     */
    fun save() {
        drainEncoder(endOfStream = false)
    }

    /**
     * When withoutSave is true, pending video is not drained, but audio is still written if the
     * muxer has started. Resources are released in both cases.
     */
    fun stop(withoutSave: Boolean = false) {
        if (!withoutSave) {
            drainEncoder(endOfStream = true)
        }
        if (audioEnabled && muxerStarted) {
            writeAudioSamples()
        }
        releaseResources()
    }

    private fun startEncoding() {
        createMuxer()
        bufferInfo = MediaCodec.BufferInfo()
        createEncoder()
        videoTrackIndex = -1
        muxerStarted = false
    }

    private fun writeAudioSamples() {
        val audioBufferInfo = MediaCodec.BufferInfo()
        // Each sample must fit in this 256 KiB buffer.
        val audioBuffer = ByteBuffer.allocate(256 * 1024)
        audioExtractor?.let {
            // Reads from the extractor's current position through the last sample and keeps the
            // source timestamps and flags. Reads of zero or less, which mark the end of data, are
            // skipped.
            do {
                audioBufferInfo.size = it.readSampleData(audioBuffer, 0)
                if(audioBufferInfo.size > 0) {
                    audioBufferInfo.presentationTimeUs = it.getSampleTime()
                    audioBufferInfo.flags = it.getSampleFlags()
                    muxer.writeSampleData(audioTrackIndex, audioBuffer, audioBufferInfo)
                }
            } while(it.advance())
        }
    }

    private fun createMuxer() {
        try {
            // Any earlier output is removed first so the muxer writes to a fresh file.
            outputFile.delete()
            muxer = MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        } catch (e: IOException) {
            throw Exception("MediaMuxer creation failed", e)
        }
    }

    private fun createEncoder() {
        val mediaFormat: MediaFormat = findCodecFormat()

        val mimeType = mediaFormat.getString(MediaFormat.KEY_MIME)!!
        Log.i("mime", mimeType)

        encoder = MediaCodec.createEncoderByType(mimeType)
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        // The surface is created after configure and before start.
        inputSurface = encoder.createInputSurface()
        encoder.start()
    }

    companion object {
        private val mimeTypes = arrayOf(MediaFormat.MIMETYPE_VIDEO_AVC,)

    }

    private fun findCodecFormat(): MediaFormat {
        // Returns the first format that builds without throwing. The list holds only AVC.
        for (mimeType in mimeTypes) {
            try {
                return createFormat(mimeType)
            } catch (e: Exception) {
            }
        }
        throw Exception("No codecs available")
    }

    private fun createFormat(mimeType: String): MediaFormat {
        // An odd height gets one extra row, so 719 becomes 720. The width is passed unchanged.
        val heightPadding = if (height % 2 == 0) 0 else 1
        val mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height + heightPadding)

        mediaFormat.setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        )
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
        mediaFormat.setInteger(
                MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR
        )
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        // Requests a key frame every second.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1    )
        mediaFormat.setInteger(MediaFormat.KEY_PRIORITY, 1)

        return mediaFormat
    }


    /**
     * Each release has its own try, so a failure in one does not skip the others.
     */
    private fun releaseResources() {
        try {
            encoder.release()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        try {
            inputSurface.release()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        try {
            muxer.release()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * With endOfStream false, it returns as soon as no output is ready. With true, it signals end
     * of input and keeps polling until the end-of-stream buffer arrives.
     */
    private fun drainEncoder(endOfStream: Boolean) {
        if (endOfStream) {

            encoder.signalEndOfInputStream()
        }
        while (true) {
            val outputBufferId: Int = encoder.dequeueOutputBuffer(bufferInfo, 10000)
            when (outputBufferId) {
                MediaCodec.INFO_TRY_AGAIN_LATER -> if (!endOfStream) {
                    break // out of while
                }
                // The muxer can start only after the encoder's output format is known. The audio
                // track is added here too, because tracks cannot be added after start.
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    if (muxerStarted) {
                        throw Exception("format changed twice")
                    }
                    videoTrackIndex = muxer.addTrack(encoder.getOutputFormat())
                    audioExtractor?.let {
                        audioTrackIndex = muxer.addTrack(it.getTrackFormat(0))
                    }
                    muxer.start()
                    muxerStarted = true
                }
                else -> {
                    // Codec config buffers are released without being written, since their data
                    // already travels in the output format.
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        bufferInfo.size = 0
                    }
                    if (bufferInfo.size != 0) {
                        if (!muxerStarted) throw Exception("muxer hasn't started")
                        // Rebuilt from the frame count and truncated to whole milliseconds. At 30
                        // fps, frame 1 gets 33 ms (33000 us) and frame 3 gets 100000 us.
                        bufferInfo.presentationTimeUs = (frameCount * frameDurationMs).toLong() * 1000
                        Log.i("presentationTimeUs", "$frameCount $frameDurationMs ${bufferInfo.presentationTimeUs}")
                        frameCount += 1
                        val encodedData = encoder.getOutputBuffer(outputBufferId)!!
                        muxer.writeSampleData(videoTrackIndex, encodedData, bufferInfo)
                    }
                    // Every dequeued buffer is returned to the encoder, whether it was written or
                    // not.
                    encoder.releaseOutputBuffer(outputBufferId, false)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        break // out of while
                    }
                }
            }
        }
    }
}
