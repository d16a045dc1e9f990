// Stand-in for the device's media muxer (a program of the device, not rebuilt): under Robolectric,
// the start command and the tests load this shadow of MediaMuxer in place of Robolectric's own
// (which writes the samples back to back). It writes a plain MPEG-4 (ISO base media) file: the
// `ftyp` box, an `mdat` box the samples are appended to as they come, and on stop (or release of a
// started muxer) the `moov` box: per track its format (`stsd`), sample times (`stts`, in
// microseconds as given), sample sizes (`stsz`) and their places in the file (`stco`, one sample a
// chunk). Only the encoder's picture tracks are written: no screen offers video with audio.
package android.media

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(MediaMuxer::class)
class ShadowMp4Muxer {
    private class Track(val format: MediaFormat) {
        val sizes = ArrayList<Int>()
        val times = ArrayList<Long>()
        val offsets = ArrayList<Long>()
    }

    private lateinit var file: RandomAccessFile
    private var mdatStart = 0L
    private val tracks = ArrayList<Track>()
    private var started = false

    @Implementation
    fun __constructor__(path: String, format: Int) {
        // MediaMuxer also writes other formats such as WebM; this shadow throws
        // IllegalArgumentException for any format but MPEG-4.
        require(format == MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) { "only MPEG-4 files are written" }
        file = RandomAccessFile(path, "rw").apply { setLength(0) }
        file.write(box("ftyp") { writeBytes("isom"); writeInt(0x200); writeBytes("isomiso2mp41") })
        mdatStart = file.filePointer
        // its size is set on stop
        file.write(box("mdat"))
    }

    @Implementation
    fun addTrack(format: MediaFormat): Int {
        // MediaMuxer throws IllegalStateException for a track added after start; this shadow
        // accepts it.
        tracks += Track(format)
        return tracks.size - 1
    }

    @Implementation
    fun start() {
        started = true
    }

    /**
     * MediaMuxer throws IllegalStateException for samples written before start, but this shadow
     * writes them. It also ignores the buffer flags, so no key frames are marked.
     */
    @Implementation
    fun writeSampleData(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        val sample = ByteArray(bufferInfo.size)
        byteBuf.duplicate().apply { position(bufferInfo.offset) }.get(sample)
        tracks[trackIndex].apply {
            offsets += file.filePointer
            sizes += sample.size
            times += bufferInfo.presentationTimeUs
        }
        file.write(sample)
    }

    /**
     * MediaMuxer throws IllegalStateException when stop is called on a muxer that was not started;
     * this shadow writes the moov box anyway.
     */
    @Implementation
    fun stop() {
        started = false
        val end = file.filePointer
        file.seek(mdatStart)
        file.writeInt((end - mdatStart).toInt())
        file.seek(end)
        val duration = tracks.maxOfOrNull { durations(it).sum() } ?: 0L
        file.write(box("moov", fullBox("mvhd") {
            writeLong(0) // creation and modification times
            writeInt(1000)
            writeInt((duration / 1000).toInt())
            writeInt(0x10000) // rate 1.0
            writeShort(0x100) // volume 1.0
            writeShort(0); writeLong(0)
            matrix()
            repeat(6) { writeInt(0) }
            writeInt(tracks.size + 1)
        }, *tracks.mapIndexed { index, track -> trak(index + 1, track) }.toTypedArray()))
        file.close()
    }

    @Implementation
    fun release() {
        if (started) stop()
        file.close()
    }

    /** Each sample lasts until the next one; the last as long as the one before it. */
    private fun durations(track: Track) = track.times.zipWithNext { a, b -> b - a }.let { it + (it.lastOrNull() ?: 0L) }

    private fun trak(id: Int, track: Track): ByteArray {
        val mime = track.format.getString(MediaFormat.KEY_MIME)!!
        val durations = durations(track)
        val runs = ArrayList<LongArray>() // sample count, duration
        durations.forEach { if (runs.lastOrNull()?.get(1) == it) runs.last()[0]++ else runs += longArrayOf(1, it) }
        val width = track.format.getInteger(MediaFormat.KEY_WIDTH)
        val height = track.format.getInteger(MediaFormat.KEY_HEIGHT)
        return box("trak",
            box("tkhd") {
                writeInt(3) // version 0, enabled and in the movie
                writeLong(0); writeInt(id); writeInt(0); writeInt((durations.sum() / 1000).toInt())
                writeLong(0); writeInt(0) // reserved, layer, alternate group
                writeShort(0); writeShort(0) // volume
                matrix()
                writeInt(width shl 16); writeInt(height shl 16)
            },
            box("mdia",
                fullBox("mdhd") { writeLong(0); writeInt(1_000_000); writeInt(durations.sum().toInt()); writeShort(0x55c4); writeShort(0) },
                fullBox("hdlr") { writeInt(0); writeBytes("vide"); repeat(3) { writeInt(0) }; writeByte(0) },
                box("minf",
                    box("vmhd") { writeInt(1); writeLong(0) },
                    box("dinf", fullBox("dref", box("url ") { writeInt(1) }) { writeInt(1) }),
                    box("stbl",
                        fullBox("stsd", sampleEntry(mime, width, height)) { writeInt(1) },
                        fullBox("stts") { writeInt(runs.size); runs.forEach { writeInt(it[0].toInt()); writeInt(it[1].toInt()) } },
                        fullBox("stsc") { writeInt(1); writeInt(1); writeInt(1); writeInt(1) },
                        fullBox("stsz") { writeInt(0); writeInt(track.sizes.size); track.sizes.forEach { writeInt(it) } },
                        fullBox("stco") { writeInt(track.offsets.size); track.offsets.forEach { writeInt(it.toInt()) } }))))
    }

    /**
     * MediaMuxer takes codecs such as video/avc; this shadow has a sample entry only for
     * image/jpeg and throws for anything else.
     */
    private fun sampleEntry(mime: String, width: Int, height: Int) = when (mime) {
        "image/jpeg" -> box("jpeg") {
            writeInt(0); writeShort(0); writeShort(1) // reserved, data reference 1
            writeLong(0); writeLong(0)
            writeShort(width); writeShort(height)
            writeInt(0x480000); writeInt(0x480000); writeInt(0) // 72 dpi
            writeShort(1); write(ByteArray(32)); writeShort(0x18); writeShort(-1)
        }
        else -> throw IllegalStateException("no MPEG-4 sample entry for $mime")
    }

    private fun data(fields: DataOutputStream.() -> Unit): ByteArray =
        ByteArrayOutputStream().also { DataOutputStream(it).fields() }.toByteArray()

    /** A box: its size and type, its fields, then the boxes it holds. */
    private fun box(type: String, vararg children: ByteArray, fields: DataOutputStream.() -> Unit = {}) = data {
        val body = data(fields)
        writeInt(8 + body.size + children.sumOf { it.size })
        writeBytes(type)
        write(body)
        children.forEach { write(it) }
    }

    /** A box of version 0 without flags. */
    private fun fullBox(type: String, vararg children: ByteArray, fields: DataOutputStream.() -> Unit = {}) =
        box(type, *children) { writeInt(0); fields() }

    private fun DataOutputStream.matrix() = intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000).forEach { writeInt(it) }
}
