/*
 * Lists the bundled font families and their files from the assets folder, caching each listing in
 * memory so repeated lookups skip the asset manager.
 */
package com.obvavo.beam.repositories.caches

import android.content.Context

class FontsCacheRepository(private val context: Context) {
    private val fontsFamilyCache = mutableMapOf<String, Array<String>>()
    private var fontDir: Array<String> = arrayOf()

    /**
     * Lists and caches the family's files on first use.
     */
    fun isFontExist(family: String, file: String): Boolean {
        return loadFamily(family).contains(file)
    }

    fun loadFontDir(): Array<String> {
        // An empty listing is not remembered, so the assets are listed again on the next call.
        if(fontDir.isEmpty()) {
            // A device lists the family folders; Robolectric lists their files as "<Family>/<file>".
            fontDir = context.resources.assets.list("fonts")!!.map { it.substringBefore("/") }.distinct().toTypedArray()
        }
        return fontDir
    }

    fun loadFamily(family: String): Array<String> {
        if (!fontsFamilyCache.containsKey(family)) {
            fontsFamilyCache[family] = context.resources.assets.list("fonts/${family}")!!
        }
        return fontsFamilyCache[family]!!
    }
}
