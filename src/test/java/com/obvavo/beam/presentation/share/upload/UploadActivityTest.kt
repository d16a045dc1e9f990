/*
 * Runs the upload screen against ReplacementServer for two cases: a video sent to a connected
 * Twitter account, and an image saved to GR files by a user signed in through GR. recordedBeam
 * stores the animation asset and prepares the active animation from it. It then writes the
 * recorded bytes to the share file and returns the intent that opens the screen. Each test waits
 * on the status text or on the activity finishing, then compares the bytes the server received
 * with the ones written.
 */
package com.obvavo.beam.presentation.share.upload

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.obvavo.beam.R
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.integrations.TwitterRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.twitter.sdk.android.core.TwitterCore
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import replacement.ReplacementServer
import java.io.ByteArrayOutputStream
import java.time.Duration

/** Sharing a recorded beam: to Twitter, and to GR files, against the replacement server (stubs/replacement). */
@RunWith(RobolectricTestRunner::class)
class UploadActivityTest {
    private val koin get() = KoinContextHandler.get()

    @Before
    fun setUp() {
        // The server is started before anything can send it a request.
        ReplacementServer.start()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // The Twitter session sits in the SDK's singleton, so it is cleared to keep one test's
        // login from reaching the next.
        TwitterCore.getInstance().sessionManager.clearActiveSession()
        RxJavaPlugins.reset()
        stopKoin()
    }

    private fun idleUntil(done: () -> Boolean) {
        // Up to 100 rounds of a 30 ms sleep and 50 ms of looper time, about 3 s real and 5 s of
        // looper clock. It returns as soon as done holds and never fails on its own, leaving that
        // to the assertions after it.
        repeat(100) { if (done()) return; Thread.sleep(30); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    /** The beam as the editor hands it on (the active animation), and the recorder's file of it. */
    private fun recordedBeam(type: ShareContentType, bytes: ByteArray): Intent {
        FirebaseStorage.getInstance().getReference("templates/t1/animation.json")
            .putStream(RuntimeEnvironment.getApplication().assets.open("animations/create.json"), StorageMetadata.Builder().build())
        val template = Template(name = "Spring sale", jsonStorageRef = "templates/t1/animation.json", active = true).apply { key = "t1" }
        var ready = false
        koin.get<AssetsRepository>().loadAnimationFromStorage(template.jsonStorageRef)
            .flatMapCompletable { koin.get<ActiveAnimationRepository>().prepareNewState(template, it, ProductsSourceInfo.EMPTY) }
            .subscribe { ready = true }
        idleUntil { ready }
        // getShareFile picks the file by content type, and the bytes written there are what the
        // test later expects the server to receive.
        koin.get<RecordFilesRepository>().getShareFile(type).blockingGet().writeBytes(bytes)
        return Intent(RuntimeEnvironment.getApplication(), UploadActivity::class.java).putExtra("beamKey", template)
            .putExtra(UploadPresenter.CONTENT_TYPE_EXTRA_KEY, type).putExtra(UploadPresenter.NAME_KEY, "Spring sale")
            .putExtra(UploadPresenter.DESCRIPTION_KEY, "Everything half price").putExtra(UploadPresenter.CONTENT_SIZE, 3)
    }

    @Test
    fun videoGoesToTwitterInChunks() {
        var signedIn = false
        koin.get<AuthenticationRepository>().loginAnonymously().subscribe { signedIn = true }
        idleUntil { signedIn }
        // the Twitter account the user connected; the app makes its session from the stored token
        val twitter = SocialIntegration(name = "Beam maker", typeString = "TWITTER", id = "4242", token = "twitter-token|twitter-secret")
        koin.get<IntegrationsRepository>().addIntegration(twitter)
        koin.get<TwitterRepository>().init(twitter)
        // an MP4 file of 2.5 MiB: two APPENDs of 2 MiB and 0.5 MiB
        val video = ByteArray(5 * 512 * 1024) { (it % 251).toByte() }.also { "\u0000\u0000\u0000\u0018ftypmp42".toByteArray().copyInto(it) }
        val upload = Robolectric.buildActivity(UploadActivity::class.java, recordedBeam(ShareContentType.VIDEO, video)).setup().get()
        val status = upload.findViewById<TextView>(R.id.statusView)!!
        idleUntil { status.text.toString() == upload.getString(R.string.all_beams_published) }
        // Asserted again because idleUntil returns silently when it runs out of rounds.
        assertEquals(upload.getString(R.string.all_beams_published), status.text.toString())
        assertArrayEquals(video, ReplacementServer.twitterMedia().values.single())
    }

    @Test
    fun grCustomerSavesTheBeamToGrFiles() {
        var signedIn = false
        koin.get<AuthenticationRepository>().performLoginByGr("anna@shop.example", "anna-secret").subscribe { signedIn = true }
        idleUntil { signedIn }
        val image = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val upload = Robolectric.buildActivity(UploadActivity::class.java, recordedBeam(ShareContentType.IMAGE, image)).setup().get()
        // no social account: the beam is published at once, and a GR customer may also save it to GR files
        val saveToGr = upload.findViewById<CheckBox>(R.id.saveToGrCheckBox)!!
        // Polled until shown, since the screen reveals it asynchronously.
        idleUntil { saveToGr.isShown }
        saveToGr.isChecked = true
        upload.findViewById<Button>(R.id.buttonView)!!.performClick()
        idleUntil { upload.isFinishing }
        // Exactly one upload must reach the server; its map holds the file bytes under bytes and
        // the file name under name.
        val saved = ReplacementServer.uploads().values.single()
        assertArrayEquals(image, saved["bytes"] as ByteArray)
        // Only the extension of the stored name is checked: png for an image.
        assertEquals("png", (saved["name"] as String).substringAfterLast('.'))
    }
}
