// Stand-in for Firebase Auth (not served): a local sign-in service; the signed-in user is kept in the app's SharedPreferences
package com.google.firebase.auth

import android.os.Bundle
import android.util.Base64
import com.facebook.GraphReplacement
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import com.google.firebase.database.Server
import com.google.firebase.database.appContext
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class AdditionalUserInfo internal constructor(val providerId: String?, val isNewUser: Boolean)

class AuthResult internal constructor(val user: FirebaseUser?, val additionalUserInfo: AdditionalUserInfo?)

class FirebaseAuthRecentLoginRequiredException(message: String) : FirebaseException(message)

class FirebaseAuth private constructor(app: FirebaseApp) {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val running = appContext() ?: app.applicationContext
    private val prefs = running.getSharedPreferences("firebase_auth_" + app.name, 0)
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    var currentUser: FirebaseUser? = prefs.getString("user", null)?.let { FirebaseUser.fromJson(JSONObject(it)) }
        private set

    fun signOut() = setUser(null)

    internal fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        // This stub calls the listener synchronously on the caller's thread; Firebase calls auth
        // state listeners on the UI thread.
        listener.onAuthStateChanged(this)
    }

    internal fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    internal fun signInAnonymously(): AuthResult =
        signIn(FirebaseUser.create(UUID.randomUUID().toString(), true, null, null, null, null, null), null)

    /** The uid comes from the token's `uid` claim (custom tokens are JWTs made by the app's server). */
    internal fun signInWithCustomToken(token: String): AuthResult =
        signIn(FirebaseUser.create(claims(token).optString("uid").ifEmpty { uidOf(token) }, false, null, null, null, null, null), null)

    internal fun signInWithCredential(credential: AuthCredential): AuthResult {
        val token = credential.token.orEmpty()
        // The uid is derived from the provider and the account's id, so the same account always
        // gets the same uid; Firebase assigns uids on its server instead.
        val user = if (credential.provider == "facebook.com") {
            // as Firebase's server does, the token's user is asked of Graph (its replacement here)
            val ask = Bundle().apply { putString("access_token", token); putString("fields", "id,name,email") }
            val me = GraphReplacement.answer(GraphRequest(null, "me", ask, HttpMethod.GET)).body
            val fbUid = me.optString("id").ifEmpty { uidOf(token) }
            FirebaseUser.create(uidOf("facebook.com:$fbUid"), false, me.optString("email").ifEmpty { null }, me.optString("name").ifEmpty { null }, null, "facebook.com", fbUid)
        } else {
            val c = claims(token)
            val sub = c.optString("sub").ifEmpty { uidOf(token) }
            FirebaseUser.create(uidOf("${credential.provider}:$sub"), false, c.optString("email").ifEmpty { null },
                c.optString("name").ifEmpty { null }, c.optString("picture").ifEmpty { null }, credential.provider, sub)
        }
        return signIn(user, credential.provider)
    }

    /** Re-signing in refreshes the sign-in time that [delete] checks. */
    internal fun reauthenticate(user: FirebaseUser, credential: AuthCredential) {
        // This stub never checks the credential; Firebase fails reauthentication when the
        // credential belongs to a different user.
        if (user.uid == currentUser?.uid) prefs.edit().putLong("signedInAt", System.currentTimeMillis()).apply()
    }

    internal fun delete(user: FirebaseUser) {
        // This stub uses a fixed five-minute window counted from the last sign-in on this device;
        // Firebase's server decides whether a sign-in is recent.
        if (!user.isAnonymous && System.currentTimeMillis() - prefs.getLong("signedInAt", 0) > RECENT_LOGIN_MS)
            throw FirebaseAuthRecentLoginRequiredException("This operation requires a recent sign-in")
        prefs.edit().putStringSet("known", prefs.getStringSet("known", emptySet())!! - user.uid).apply()
        if (user.uid == currentUser?.uid) setUser(null)
    }

    private fun signIn(user: FirebaseUser, provider: String?): AuthResult {
        val known = prefs.getStringSet("known", emptySet())!!
        prefs.edit().putStringSet("known", known + user.uid).putLong("signedInAt", System.currentTimeMillis()).apply()
        // the backend's trigger on a new account: its creation time under users/<uid>/usage
        if (user.uid !in known) Server.userCreated(user.uid)
        setUser(user)
        return AuthResult(user, AdditionalUserInfo(provider ?: "firebase", user.uid !in known))
    }

    private fun setUser(user: FirebaseUser?) {
        currentUser = user
        prefs.edit().putString("user", user?.toJson()?.toString()).apply()
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    private fun claims(jwt: String): JSONObject =
        runCatching { JSONObject(String(Base64.decode(jwt.split('.')[1], Base64.URL_SAFE))) }.getOrDefault(JSONObject())

    private fun uidOf(seed: String) = UUID.nameUUIDFromBytes(seed.toByteArray()).toString().replace("-", "")

    companion object {
        private const val RECENT_LOGIN_MS = 5 * 60 * 1000L
        private val instances = HashMap<String, FirebaseAuth>()

        @JvmStatic
        fun getInstance(): FirebaseAuth = FirebaseApp.getInstance().let { app ->
            // one per running Application (a FirebaseApp outlives it under Robolectric)
            synchronized(instances) { instances[app.name]?.takeIf { it.running === appContext() } ?: FirebaseAuth(app).also { instances[app.name] = it } }
        }
    }
}
