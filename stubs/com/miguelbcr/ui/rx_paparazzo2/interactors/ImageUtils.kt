// Stand-in for RxPaparazzo2 (not served): where picked and cropped images are stored, and copying them there.
package com.miguelbcr.ui.rx_paparazzo2.interactors

import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import com.miguelbcr.ui.rx_paparazzo2.entities.Config
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.miguelbcr.ui.rx_paparazzo2.entities.TargetUi
import java.io.File
import java.io.IOException

class ImageUtils(targetUi: TargetUi, private val config: Config) {
    internal val context = targetUi.activity.applicationContext!!

    internal fun newFile(extension: String): File {
        val root = if (config.useInternalStorage) context.filesDir
        else context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        val dir = File(root, config.fileProviderPath).apply { mkdirs() }
        return File(dir, "IMG-${System.currentTimeMillis()}.$extension")
    }

    internal fun copy(uri: Uri): FileData {
        val mimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
        val file = newFile(MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "jpg")
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        return fileData(file, mimeType)
    }

    internal fun fileData(file: File, mimeType: String): FileData {
        if (config.sendToMediaScanner) MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
        // No size limit is checked, so exceededMaxFileSize is always false, whereas RxPaparazzo
        // compares the file against its configured maximum size.
        return FileData(file, false, file.name, mimeType)
    }
}
