// Stand-in for Firebase Auth's user (not served): a locally signed-in user, stored as JSON by FirebaseAuth
package com.google.firebase.auth

import android.net.Uri
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject

interface UserInfo {
    val providerId: String
    val uid: String
    val email: String?
}

private class ProviderInfo(override val providerId: String, override val uid: String, override val email: String?) : UserInfo

class FirebaseUser internal constructor(
    override val uid: String,
    val isAnonymous: Boolean,
    override val email: String?,
    val displayName: String?,
    val photoUrl: Uri?,
    val providerData: List<UserInfo>
) : UserInfo {

    /** The provider the user signed in with last ("firebase" for anonymous and custom-token users). */
    override val providerId: String get() = providerData.last().providerId

    /**
     * This stub deletes at once and returns a finished task; Firebase's delete completes later,
     * after a server call.
     */
    fun delete(): Task<Void> = try {
        FirebaseAuth.getInstance().delete(this)
        Tasks.forResult(null)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    /** An unsigned JWT carrying the user's claims. */
    internal fun idToken(): String {
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject().put("sub", uid).put("user_id", uid).put("email", email).put("iat", now).put("exp", now + 3600)
            .put("firebase", JSONObject().put("sign_in_provider", if (isAnonymous) "anonymous" else providerId))
        // The token is unsigned here (alg none); Firebase hands out ID tokens signed by its
        // servers.
        return listOf(JSONObject().put("alg", "none").put("typ", "JWT"), claims)
            .joinToString(".", postfix = ".") { base64(it.toString().toByteArray()) }
    }

    internal fun toJson(): JSONObject = JSONObject().put("uid", uid).put("anonymous", isAnonymous).put("email", email)
        .put("name", displayName).put("photo", photoUrl?.toString())
        .put("providers", JSONArray(providerData.map { JSONArray(listOf(it.providerId, it.uid, it.email ?: "")) }))

    internal companion object {
        fun base64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

        fun fromJson(o: JSONObject): FirebaseUser {
            val providers = o.getJSONArray("providers")
            return FirebaseUser(o.getString("uid"), o.getBoolean("anonymous"), o.optString("email").ifEmpty { null },
                o.optString("name").ifEmpty { null }, o.optString("photo").ifEmpty { null }?.let(Uri::parse),
                (0 until providers.length()).map { providers.getJSONArray(it) }
                    .map { ProviderInfo(it.getString(0), it.getString(1), it.optString(2).ifEmpty { null }) })
        }

        fun create(uid: String, anonymous: Boolean, email: String?, name: String?, photo: String?, provider: String?, providerUid: String?) =
            FirebaseUser(uid, anonymous, email, name, photo?.let(Uri::parse),
                listOf<UserInfo>(ProviderInfo("firebase", uid, email)) + listOfNotNull(provider?.let { ProviderInfo(it, providerUid ?: uid, email) }))
    }
}
