/*
 * Turns a photo upload's JSON response into a ShareItem carrying its id; a missing id makes
 * getString throw.
 */
package com.obvavo.beam.repositories.share

import com.obvavo.beam.models.database.ShareItem
import org.json.JSONObject

object PhotoResponseMapper : io.reactivex.functions.Function<JSONObject, ShareItem> {
    override fun apply(it: JSONObject): ShareItem {
        return ShareItem(it.getString("id"))
    }
}
