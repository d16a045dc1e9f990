/*
 * Checks that a published beam's details screen shows the likes, shares and comments of the
 * Facebook page post the beam was shared as. The test signs in anonymously and sets up a page
 * integration and a user integration through Koin repositories. It then creates the post, two
 * likes and a comment with direct Graph requests. The beam's animation goes to Firebase Storage,
 * and its record, linking the share to the post, goes under the user's published beams in the
 * Realtime Database. The details screen opens with that beam's key, and stats reads name and value
 * pairs from the view tree until all three appear.
 */
package com.obvavo.beam.presentation.myBeams.beamDetails

import com.obvavo.beam.idleUntil
import com.facebook.login.LoginManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.GraphReplacement
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.obvavo.beam.R
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.integrations.FbIntegrationRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BeamDetailsActivityTest {
    /**
     * Looked up on every use, so it always reads the Koin context of the test that is running.
     */
    private val koin get() = KoinContextHandler.get()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        LoginManager.getInstance().logOut()
        RxJavaPlugins.reset()
        stopKoin()
    }

    /** The stats shown: each stat's name to its value. */
    private fun stats(view: View): Map<String, String> = when {
        // A value view is paired with the name view found under the same parent, so a row with
        // name Likes and value 2 gives Likes to 2. This branch comes first, so a value view is
        // never searched as a group.
        view.id == R.id.value -> mapOf((view.parent as View).findViewById<TextView>(R.id.name)!!.text.toString() to (view as TextView).text.toString())
        // Merges the children's maps from left to right; if two rows share a name, the later row's
        // value wins.
        view is ViewGroup -> (0 until view.childCount).map { stats(view.getChildAt(it)) }.fold(emptyMap()) { all, some -> all + some }
        else -> emptyMap()
    }

    /**
     * Builds an access token from the given token with GraphReplacement.userId as the user and
     * sends the request synchronously through executeAndWait. It returns the response JSON and
     * fails with a null-pointer error if the response has no JSON body.
     */
    private fun graph(token: String, path: String, method: HttpMethod = HttpMethod.GET, parameters: Bundle? = null) =
        GraphRequest(AccessToken(token, "0", GraphReplacement.userId, null, null, null, null, null, null, null), path, parameters, method, null)
            .executeAndWait().jsonObject!!

    /**
     * The Config qualifier gives this test alone a screen 1000dp high.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    fun facebookPagePostShowsItsStats() {
        koin.get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        // Issues one user token with the three named permissions. The user integration stores this
        // token, and it also makes the likes and the comment.
        val token = GraphReplacement.issueUserToken(setOf("public_profile", "manage_pages", "publish_pages"))
        val page = SocialIntegration(name = "Robin's Bakery", typeString = "FB_PAGE", id = "200000000000001")
        // The page integration is stored without a token.
        koin.get<IntegrationsRepository>().addIntegration(page)
        koin.get<FbIntegrationRepository>().init(SocialIntegration(name = "Robin Baker", typeString = "FB", id = GraphReplacement.userId, token = token))
        // A post on the page; on Facebook, two people like it and one comments on it
        val pageToken = graph(token, "/${page.id}", parameters = Bundle().apply { putString("fields", "access_token") }).getString("access_token")
        val post = graph(pageToken, "/${page.id}/photos", HttpMethod.POST, Bundle().apply { putString("caption", "Spring sale") }).getString("id")
        // The same user token sends two likes and the screen must show 2, so each request counts
        // as one like.
        repeat(2) { graph(token, "/$post/likes", HttpMethod.POST) }
        graph(token, "/$post/comments", HttpMethod.POST, Bundle().apply { putString("message", "Lovely!") })
        // Read after the anonymous sign-in, so it is that user's id, and the beam is written under
        // their published list.
        val uid = koin.get<AuthStateRepository>().uid
        // Uploads the bundled animations/create.json asset to the path the record's jsonStorageRef
        // names.
        FirebaseStorage.getInstance().getReference("published/b1.json")
            .putStream(RuntimeEnvironment.getApplication().assets.open("animations/create.json"), StorageMetadata.Builder().build())
        // The share item ties the post id to the page integration's id with type FB_PAGE.
        FirebaseDatabase.getInstance().getReference("users/$uid/published/b1").setValue(PublishedBeam(name = "Spring sale", jsonStorageRef = "published/b1.json",
            shareItems = mapOf("s1" to ShareItem(id = post, integrationId = page.id!!, socialType = SocialType.FB_PAGE))))

        // The beamKey b1 matches the database key written above.
        val details = Robolectric.buildActivity(BeamDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), BeamDetailsActivity::class.java).putExtra("beamKey", "b1")).setup().get()
        // Waits until three name and value pairs are shown, then compares all of them; nothing
        // shared the post, and shares must read 0.
        idleUntil { stats(details.window.decorView).size == 3 }
        assertEquals(mapOf(details.getString(R.string.likes) to "2", details.getString(R.string.shares) to "0",
            details.getString(R.string.comments) to "1"), stats(details.window.decorView))
    }
}
