/*
 * Maps a FileData result from the crop flow to a file Uri for its underlying file.
 */
package com.obvavo.beam.repositories.photos

import android.net.Uri
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import io.reactivex.functions.Function

internal object FileDataToUriMapper : Function<FileData, Uri> {
    override fun apply(it: FileData): Uri = Uri.fromFile(it.file)
}
