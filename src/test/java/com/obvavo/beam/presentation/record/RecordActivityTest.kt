/*
 * Drives the record screen under Robolectric: its player web view, its Lottie progress bar and the
 * video it writes. The first test opens the screen for a download and checks the player page and
 * the progress intro. The second plays the recording handshake by hand, calling the web view's
 * callbacks and answering each evaluated script. It then inspects the written MP4 and carries the
 * share details intent on to the upload screen. tearDown clears the Twitter session, the Rx hooks
 * and Koin so no state reaches the next test.
 */
package com.obvavo.beam.presentation.record

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.obvavo.beam.R
import com.obvavo.beam.idleUntil
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.local.ActionType
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.players.web.RecordWebView
import com.obvavo.beam.presentation.share.details.ShareDetailsActivity
import com.obvavo.beam.presentation.share.upload.UploadActivity
import com.obvavo.beam.presentation.share.upload.UploadPresenter
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.integrations.TwitterRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.bodymovin.LottieAnimationParser
import com.twitter.sdk.android.core.TwitterCore
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordActivityTest {
    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        TwitterCore.getInstance().sessionManager.clearActiveSession()
        RxJavaPlugins.reset()
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** animations/progress.json is parsed off the main thread, then handed to the view on it. */
    private fun progressAnimation(activity: RecordActivity): LottieAnimationView {
        val progressBar = activity.findViewById<LottieAnimationView>(R.id.progressBar)!!
        // Polls against the wall clock, up to 5 s in 20 ms steps, idling the main looper each time
        // so the composition posted back to it gets set. If it never arrives, the view is returned
        // with a null composition and the caller's !! fails.
        val deadline = System.currentTimeMillis() + 5000
        while (progressBar.composition == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        return progressBar
    }

    @Test
    fun videoRecordingOpensPlayerPageAndPlaysProgressIntroFromAssets() {
        val intent = Intent(RuntimeEnvironment.getApplication(), RecordActivity::class.java)
            .putExtra("beamKey", PublishedBeam(key = "b1", width = 1080, height = 1920))
            .putExtra(RecordPresenter.CONTENT_TYPE_EXTRA_KEY, ShareContentType.VIDEO)
            .putExtra(RecordPresenter.ACTION_EXTRA_KEY, ActionType.DOWNLOAD)
        val activity = Robolectric.buildActivity(RecordActivity::class.java, intent).setup().get()

        // The web view's shadow records the last URL passed to loadUrl; opening that path in the
        // assets throws if the page is not packaged.
        val url = shadowOf(activity.findViewById<RecordWebView>(R.id.webView)!!).lastLoadedUrl
        assertEquals("file:///android_asset/player/player.html", url)
        activity.assets.open(url.removePrefix("file:///android_asset/")).close()

        val progressBar = progressAnimation(activity)
        // playIntro's segment 0..20 and the tick's 65..120 lie inside the composition
        assertTrue(progressBar.composition!!.endFrame >= 120f)
        assertEquals(0, progressBar.minFrame.toInt())
        assertEquals(20, progressBar.maxFrame.toInt())
        // the intro (0.7 s at 30 fps) plays through to frame 20
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(20, progressBar.frame)
    }

    /** The sample count of the MPEG-4 file's first track: moov > trak > mdia > minf > stbl > stsz. */
    private fun sampleCount(file: ByteArray): Int {
        val bytes = ByteBuffer.wrap(file)
        // Each MP4 box starts with a 4-byte big-endian size and a 4-byte type, and ByteBuffer's
        // default order is big-endian. A box of another type is skipped by adding its size. A
        // match moves at past its 8-byte header to its first child. For example, a box of size 24
        // at offset 0 that is not moov sends at to 24, where the search goes on.
        var at = 0
        for (type in listOf("moov", "trak", "mdia", "minf", "stbl", "stsz")) {
            while (String(file, at + 4, 4, Charsets.ISO_8859_1) != type) at += bytes.getInt(at)
            at += 8
        }
        // Inside stsz come 4 bytes of version and flags, then the 4-byte common sample size, then
        // the sample count, hence the extra 8.
        return bytes.getInt(at + 8)
    }

    @Test
    fun recordedVideoHoldsEveryFrameOpensShareDetailsAndIsPublishedOnTwitter() {
        ReplacementServer.start()
        val koin = KoinContextHandler.get()
        var signedIn = false
        // Login completes asynchronously here, so the flag is polled with idleUntil instead of
        // blocking on it.
        koin.get<AuthenticationRepository>().loginAnonymously().subscribe { signedIn = true }
        idleUntil { signedIn }
        // the Twitter account the user connected
        val twitter = SocialIntegration(name = "Beam maker", typeString = "TWITTER", id = "4242", token = "twitter-token|twitter-secret")
        koin.get<IntegrationsRepository>().addIntegration(twitter)
        koin.get<TwitterRepository>().init(twitter)
        // the beam being published, a template of 90 frames of 1080x1080, as the editor left it
        val template = Template(name = "Spring sale").apply { key = "t1" }
        val active = koin.get<ActiveAnimationRepository>()
        active.clearState()
        // clearState drops any earlier active animation, then the inline composition becomes the
        // beam to record: 90 frames at 30 fps, so 3 s long.
        active.stateChange(template, koin.get<LottieAnimationParser>().deserializeAnimation(
            """{"v":"5.7.4","fr":30,"ip":0,"op":90,"w":1080,"h":1080,"nm":"sale","ddd":0,"assets":[],"fonts":{"list":[]},"layers":[
              {"ddd":0,"ind":1,"ty":1,"nm":"edit_bg","sr":1,"ao":0,"sc":"#e53935","sw":1080,"sh":1080,"ip":0,"op":90,"st":0,"bm":0,"ks":{}}]}"""))
        val intent = Intent(RuntimeEnvironment.getApplication(), RecordActivity::class.java)
            .putExtra("beamKey", template)
            .putExtra(RecordPresenter.CONTENT_TYPE_EXTRA_KEY, ShareContentType.VIDEO)
            .putExtra(RecordPresenter.ACTION_EXTRA_KEY, ActionType.SHARE)
        val activity = Robolectric.buildActivity(RecordActivity::class.java, intent).setup().get()
        progressAnimation(activity)
        val player = activity.findViewById<RecordWebView>(R.id.webView)!!
        val page = shadowOf(player)

        // the player page: loaded, then it runs what the view asks and reports each frame it shows
        player.onPlayerLoaded()
        idle()
        // After each null answer to the callback the next script is expected, so the order
        // enabledFrameEvents, then loadAnimation, is asserted.
        listOf("enabledFrameEvents(true)", "loadAnimation(false)").forEach {
            assertEquals(it, page.lastEvaluatedJavascript)
            page.lastEvaluatedJavascriptCallback.onReceiveValue(null)
            idle()
        }
        player.onAnimationLoaded()
        idle()
        assertEquals("moveToLastFrame()", page.lastEvaluatedJavascript)
        // Reports frame 89 of 90 as shown. The 400 ms of looper time let the view start stepping,
        // and the loop then answers each moveToFrame request with the matching frame event.
        player.onEnterFrame("89", "90")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        for (frame in 0..89) {
            assertEquals("moveToFrame($frame)", page.lastEvaluatedJavascript)
            player.onEnterFrame("$frame", "90")
            idle()
        }
        // Three seconds of looper time let the file be finished and the share details screen be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        // the last frame drawn while waiting, then frames 0..89: each a sample of the MPEG-4 file
        val video = File(activity.filesDir, "workspace/post.mp4").readBytes()
        // 1 + 90 = 91, so a frame dropped or written twice changes the count.
        assertEquals(91, sampleCount(video))
        assertTrue(video.size < 5 * 1024 * 1024)
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(ShareDetailsActivity::class.java.name, details.component!!.className)

        // shared on to Twitter: the upload screen gets the share details' beam with its name and description
        val upload = Robolectric.buildActivity(UploadActivity::class.java, Intent(details).setClass(activity, UploadActivity::class.java)
            .putExtra(UploadPresenter.NAME_KEY, "Spring sale").putExtra(UploadPresenter.DESCRIPTION_KEY, "Everything half price")
            .putExtra(UploadPresenter.CONTENT_SIZE, 3)).setup().get()
        val status = upload.findViewById<TextView>(R.id.statusView)!!
        idleUntil { status.text.toString() == upload.getString(R.string.all_beams_published) }
        // single requires exactly one media upload at the server, and its bytes must equal the
        // recorded file.
        assertArrayEquals(video, ReplacementServer.twitterMedia().values.single())
    }
}
