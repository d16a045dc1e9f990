// Stand-in for Firebase Remote Config (not served): the "server" is remote_config.properties next to this class (a Java resource).
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.firebase.database.appContext
import com.google.firebase.database.voidTaskOf
import java.io.File
import java.io.FileNotFoundException
import java.util.Properties

// An object, not a class with a companion: the code imports FirebaseRemoteConfig.VALUE_SOURCE_REMOTE.
// One state per running Application; what was activated is kept in its files folder and read back at the next start.
object FirebaseRemoteConfig {
    const val VALUE_SOURCE_STATIC = 0
    const val VALUE_SOURCE_REMOTE = 2

    private class State(val file: File?) {
        var settings = FirebaseRemoteConfigSettings.Builder().build()
        var active: Map<String, String> = file?.takeIf { it.exists() }?.let { load(it.inputStream()) } ?: emptyMap()
        var pending: Map<String, String>? = null
        var fetchedAt: Long? = null
    }

    private var owner: Any? = null
    private var current = State(null)

    private val state: State
        @Synchronized get() {
            val app = appContext()
            if (app !== owner) {
                owner = app
                current = State(app?.let { File(it.filesDir, "firebase-remote-config.properties") })
            }
            return current
        }

    @JvmStatic
    fun getInstance() = also { state }

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
        state.settings = settings
    }

    /** Reads the server file unless the last fetch is younger than cacheExpirationSeconds (ignored in developer mode). */
    @Synchronized
    fun fetch(cacheExpirationSeconds: Long): Task<Void> = voidTaskOf {
        val now = System.currentTimeMillis()
        val s = state
        if (s.settings.isDeveloperModeEnabled || s.fetchedAt?.let { now - it >= cacheExpirationSeconds * 1000 } != false) {
            s.pending = load(javaClass.getResourceAsStream("remote_config.properties") ?: throw FileNotFoundException("remote_config.properties"))
            s.fetchedAt = now
        }
    }

    /** Makes the last fetched values current; false when nothing new was fetched. */
    @Synchronized
    fun activateFetched() = state.let { s ->
        s.pending?.let { values ->
            s.active = values
            s.pending = null
            s.file?.let { file -> file.writer().use { Properties().apply { putAll(values) }.store(it, null) } }
            true
        } ?: false
    }

    private fun load(stream: java.io.InputStream) =
        stream.reader().use { Properties().apply { load(it) } }.entries.associate { it.key as String to it.value as String }

    fun getString(key: String) = state.active[key] ?: ""

    fun getLong(key: String) = state.active[key]?.trim()?.toLongOrNull() ?: 0L

    /**
     * A key that is not among the activated values gives the static source. Firebase's default
     * source never occurs, as this stub takes no in-app defaults.
     */
    fun getValue(key: String) = FirebaseRemoteConfigValue(if (key in state.active) VALUE_SOURCE_REMOTE else VALUE_SOURCE_STATIC)
}

/**
 * Holds only the source, whereas Firebase's value also gives the value itself as a string, long,
 * boolean and so on.
 */
class FirebaseRemoteConfigValue internal constructor(val source: Int)

class FirebaseRemoteConfigSettings private constructor(val isDeveloperModeEnabled: Boolean) {
    class Builder {
        private var developerMode = false
        fun setDeveloperModeEnabled(enabled: Boolean) = apply { developerMode = enabled }
        fun build() = FirebaseRemoteConfigSettings(developerMode)
    }
}
