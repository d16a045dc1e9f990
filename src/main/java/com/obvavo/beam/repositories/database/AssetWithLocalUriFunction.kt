package com.obvavo.beam.repositories.database

import android.net.Uri
import com.obvavo.bodymovin.models.assets.Asset
import io.reactivex.functions.Function
import java.io.File

@Suppress("UNCHECKED_CAST")
internal class AssetWithLocalUriFunction(private val asset: Asset) : Function<Uri, Asset> {
    /**
     * Splits the URL at its last "/" into imagePath, which keeps a trailing "/", and imageName,
     * matching uploadAssetToStorage's concatenation.
     */
    override fun apply(uri: Uri): Asset {
        val file = File(uri.toString())
        return asset.copy(
            imagePath = file.parent + "/",
            imageName = file.name
        )
    }
}
