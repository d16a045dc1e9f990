// Stand-in for Firebase Cloud Messaging's topic service (Google's server, not rebuilt): under
// Robolectric, the start command and the tests load this shadow of the served FirebaseMessaging.
// Subscribing to and unsubscribing from a topic complete at once; the topics this device is
// subscribed to are remembered in the app's preferences.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FirebaseMessaging::class)
class ShadowFirebaseMessaging {
    @Implementation
    fun subscribeToTopic(topic: String): Task<Void> = update { it + topic }

    @Implementation
    fun unsubscribeFromTopic(topic: String): Task<Void> = update { it - topic }

    private fun update(change: (Set<String>) -> Set<String>): Task<Void> {
        val preferences = FirebaseApp.getInstance().applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        preferences.edit().putStringSet(TOPICS, change(preferences.getStringSet(TOPICS, emptySet())!!)).apply()
        return Tasks.forResult(null)
    }

    companion object {
        const val PREFERENCES = "com.google.firebase.messaging"
        const val TOPICS = "topics"
    }
}
