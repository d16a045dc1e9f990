/*
 * Integration tests for the Firebase-backed repositories taken from Koin: published beams, social
 * integrations, user settings and the search queue. Where a user is needed, a test signs in with a
 * Google credential, seeds data under users/<uid> directly through FirebaseDatabase, then reads it
 * back through a repository. The io, computation and main schedulers are swapped for trampoline so
 * blockingGet and blockingAwait run whole chains on the test thread. tearDown undoes the swap and
 * stops Koin.
 */
package com.obvavo.beam.repositories.database

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.pritenor.rxfirebase2.auth.RxFirebaseAuth
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseRepositoriesTest {
    private val koin get() = KoinContextHandler.get()
    private val db get() = FirebaseDatabase.getInstance()

    @Before
    fun setUp() {
        // Trampoline runs each scheduled task on the calling thread, so work moved onto these
        // schedulers finishes before the blocking call returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // Puts the default schedulers back so the overrides don't leak into other tests.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        stopKoin()
    }

    /**
     * Signs in through RxFirebaseAuth with a Google credential built from a fixed token and
     * returns the user's uid, under which the tests write their data.
     */
    private fun signInWithGoogle(): String = RxFirebaseAuth.signInWithCredentialAuthResult(
        FirebaseAuth.getInstance(), GoogleAuthProvider.getCredential("google-id-token", null)).blockingGet().user!!.uid

    @Test
    fun publishedBeamsComeNewestFirstAndShareItemsAreAddedWithServerTime() {
        val uid = signInWithGoogle()
        // Keys are written out of time order, so the expected order b, c, a can come only from
        // publishedAt descending: 300, 200, 100.
        db.getReference("users/$uid/published").setValue(mapOf(
            "a" to mapOf("name" to "old", "publishedAt" to 100),
            "b" to mapOf("name" to "new", "publishedAt" to 300,
                "shareItems" to mapOf("s1" to mapOf("id" to "p1", "integrationId" to "i1", "socialType" to "TWITTER"))),
            "c" to mapOf("name" to "mid", "publishedAt" to 200)))
        val repository = koin.get<PublishedBeamsRepository>()

        assertEquals(listOf("b", "c", "a"), repository.observePublishedBeams().blockingFirst().map { it.key })
        // The last published beam is the single newest one, and its stored socialType string must
        // map back to the enum.
        val last = repository.observeLastPublishedBeam().blockingFirst().single()
        assertEquals("new", last.name)
        assertEquals(SocialType.TWITTER, last.shareItems.getValue("s1").socialType)

        // Adding p2 returns the beam under the same key with both share items, and p2 gets a
        // publishedAt above zero though none was passed, set on write.
        val updated = repository.addShareItemToPublishedBeam(last, ShareItem("p2", "i2", socialType = SocialType.FB_PAGE)).blockingGet()
        assertEquals("b", updated.key)
        assertEquals(setOf("p1", "p2"), updated.shareItems.values.map { it.id }.toSet())
        assertTrue(updated.shareItems.values.first { it.id == "p2" }.publishedAt > 0)
    }

    /**
     * Four integrations: an enabled page, a disabled Twitter entry, an enabled MYSPACE entry and
     * an enabled INSTAGRAM entry, the last two without ids.
     */
    private fun seedIntegrations(uid: String) = db.getReference("users/$uid/integrations").setValue(mapOf(
        "k1" to mapOf("name" to "Page", "type" to "FB_PAGE", "id" to "P", "enabled" to true),
        "k2" to mapOf("name" to "Tweets", "type" to "TWITTER", "id" to "T", "enabled" to false),
        "k3" to mapOf("name" to "Old", "type" to "MYSPACE", "enabled" to true),
        "k4" to mapOf("name" to "Insta", "type" to "INSTAGRAM", "enabled" to true)))

    @Test
    fun integrationsDropUnknownAndClassicInstagramAndActiveOnesAreEnabled() {
        seedIntegrations(signInWithGoogle())
        val repository = koin.get<IntegrationsRepository>()

        val all = repository.get().blockingGet()
        // Only k1 and k2 survive get(): MYSPACE and INSTAGRAM are dropped, and of the two left
        // only the enabled k1 counts as active.
        assertEquals(listOf("k1", "k2"), all.map { it.key })
        assertEquals(SocialType.FB_PAGE, all[0].type)
        assertEquals(listOf("k1"), repository.getActiveIntegrations().blockingGet().map { it.key })
    }

    @Test
    fun disconnectingTheOnlyEnabledIntegrationEnablesTheFirstLeft() {
        seedIntegrations(signInWithGoogle())
        val repository = koin.get<IntegrationsRepository>()

        repository.disconnect("k1").blockingAwait()

        // With k1 gone, k2 is the only integration left and is expected to be switched on, though
        // it was stored disabled.
        val left = repository.get().blockingGet()
        assertEquals(listOf("k2"), left.map { it.key })
        assertTrue(left[0].enabled)
    }

    @Test
    fun tutorialStateOfAnAnonymousUserMovesToTheAccountOnSignIn() {
        val settings = koin.get<UserSettingsRepository>()
        koin.get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        // The flag is set while anonymous; after the Google sign-in it reads false until
        // uploadTutorialStateToRemote copies it to the account, which also clears the local
        // LocalSettingsRepository flag.
        settings.setTutorialFinished().blockingAwait()
        assertTrue(settings.observeIsTutorialFinished().blockingFirst())

        signInWithGoogle()
        assertFalse(settings.observeIsTutorialFinished().blockingFirst())
        settings.uploadTutorialStateToRemote().blockingAwait()
        assertTrue(settings.observeIsTutorialFinished().blockingFirst())
        assertFalse(koin.get<LocalSettingsRepository>().tutorialFinished)

        // Clearing must reset the account's flag as well.
        settings.clearTutorialFinished().blockingAwait()
        assertFalse(settings.observeIsTutorialFinished().blockingFirst())
    }

    @Test
    fun searchQueueKeepsTheNewestFirstWithoutRepeatsUpToItsLimit() {
        val queue = koin.get<QueueRepository>()
        // With limit 3, shoes, bags, hats gives hats, bags, shoes newest first; putting shoes
        // again moves it to the front without a repeat, giving shoes, hats, bags.
        listOf("shoes", "bags", "hats", "shoes").forEach { queue.put("search", it, 3).blockingGet() }
        assertEquals(listOf("shoes", "hats", "bags"), queue.get("search").blockingGet())
        // put returns the new list: belts goes in front and bags, the oldest, drops off to keep
        // three.
        assertEquals(listOf("belts", "shoes", "hats"), queue.put("search", "belts", 3).blockingGet())
        assertEquals(listOf("belts", "shoes", "hats"), queue.get("search").blockingGet())
        // A key never written reads as an empty list rather than an error.
        assertEquals(emptyList<String>(), queue.get("other").blockingGet())
    }
}
