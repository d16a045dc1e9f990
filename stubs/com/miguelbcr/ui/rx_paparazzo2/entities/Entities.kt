// Stand-in for RxPaparazzo2 (not served): its entities (options, picked file, response, config, target screen).
package com.miguelbcr.ui.rx_paparazzo2.entities

import android.app.Activity
import com.yalantis.ucrop.UCrop
import java.io.File

class Options : UCrop.Options()

class FileData(val file: File, val exceededMaxFileSize: Boolean, val filename: String, val mimeType: String)

class Response<T, D>(private val targetUI: T, private val resultCode: Int, private val data: D?) {
    fun targetUI() = targetUI

    fun resultCode() = resultCode

    @Suppress("UNCHECKED_CAST")
    fun data() = data as D
}

class UserCanceledException : Exception()

class TargetUi(internal val activity: Activity)

class Config {
    internal var crop: UCrop.Options? = null
    internal var fileProviderPath = "RxPaparazzo/"
    internal var sendToMediaScanner = false
    internal var useInternalStorage = false

    fun setCrop(options: UCrop.Options) {
        crop = options
    }

    fun setFileProviderPath(path: String) {
        fileProviderPath = path
    }

    fun setSendToMediaScanner(send: Boolean) {
        sendToMediaScanner = send
    }
}
