// Stand-in for Firebase Instance ID's token service (Google's server, not rebuilt): under
// Robolectric, the start command and the tests load this shadow of the served FirebaseInstanceId.
// The instance id and its messaging token are made once on this device and kept in its preferences.
package com.google.firebase.iid

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

@Implements(FirebaseInstanceId::class)
class ShadowFirebaseInstanceId {
    @Implementation
    fun getInstanceId(): Task<InstanceIdResult> {
        val preferences = FirebaseApp.getInstance().applicationContext.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE)
        if (!preferences.contains("id")) {
            val id = UUID.randomUUID().toString().replace("-", "").take(22)
            // The token then never changes, unlike a Firebase token, which can be refreshed.
            preferences.edit().putString("id", id).putString("token", "$id:" + UUID.randomUUID().toString().replace("-", "")).apply()
        }
        val id = preferences.getString("id", null)!!
        val token = preferences.getString("token", null)!!
        return Tasks.forResult(object : InstanceIdResult {
            override fun getId() = id
            override fun getToken() = token
        })
    }
}
