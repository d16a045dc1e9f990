package com.obvavo.beam.repositories.caches

import android.content.Context

class FontsCacheRepository(private val context: Context) {
    private val fontsFamilyCache = mutableMapOf<String, Array<String>>()
    private var fontDir: Array<String> = arrayOf()

    fun isFontExist(family: String, file: String): Boolean {
        return loadFamily(family).contains(file)
    }

    fun loadFontDir(): Array<String> {
        if(fontDir.isEmpty()) {
            fontDir = context.resources.assets.list("fonts")!!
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
