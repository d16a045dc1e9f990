/*
 * Turns an uploaded file's download Uri into a copy of the asset whose path and file name are
 * taken from that Uri.
 */
package com.obvavo.beam.repositories.database

import android.net.Uri
import com.obvavo.bodymovin.models.assets.Asset
import io.reactivex.functions.Function

@Suppress("UNCHECKED_CAST")
internal class AssetWithLocalUriFunction(private val asset: Asset) : Function<Uri, Asset> {
    override fun apply(uri: Uri): Asset {
        val url = uri.toString()
        // For "a/b/c.png" the path becomes "a/b/" and the name "c.png"; the trailing slash stays
        // on the path.
        val slash = url.lastIndexOf('/')
        return asset.copy(
            imagePath = url.substring(0, slash + 1),
            imageName = url.substring(slash + 1)
        )
    }
}
