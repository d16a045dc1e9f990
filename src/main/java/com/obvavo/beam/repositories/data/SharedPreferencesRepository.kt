/*
 * Opens the app's two private preferences files, one for local settings and one for notifications,
 * and can wipe both.
 */
package com.obvavo.beam.repositories.data

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesRepository(context: Context) {

    val localSettingPreferences: SharedPreferences =
            context.getSharedPreferences(LOCAL_SETTINGS_PREFS_FILENAME, Context.MODE_PRIVATE)!!

    val notificationPreferences: SharedPreferences =
            context.getSharedPreferences(NOTIFICATIONS_PREFS_FILENAME, Context.MODE_PRIVATE)!!

    /**
     * commit writes synchronously on the calling thread, so both files are empty on disk when this
     * returns.
     */
    fun clear() {
        localSettingPreferences.edit().clear().commit()
        notificationPreferences.edit().clear().commit()
    }

    companion object {
        private const val LOCAL_SETTINGS_PREFS_FILENAME = "com.obvavo.beam.prefs"
        private const val NOTIFICATIONS_PREFS_FILENAME = "com.obvavo.beam.notifications_prefs"
    }

}
