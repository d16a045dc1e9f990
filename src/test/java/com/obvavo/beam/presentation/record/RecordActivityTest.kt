package com.obvavo.beam.presentation.record

import android.content.Intent
import android.os.Looper
import com.airbnb.lottie.LottieAnimationView
import com.obvavo.beam.R
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.local.ActionType
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.players.web.RecordWebView
import com.obvavo.beam.presentation.share.details.ShareDetailsActivity
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.bodymovin.LottieAnimationParser
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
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
import java.io.File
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
        RxJavaPlugins.reset()
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** animations/progress.json is parsed off the main thread, then handed to the view on it. */
    private fun progressAnimation(activity: RecordActivity): LottieAnimationView {
        val progressBar = activity.findViewById<LottieAnimationView>(R.id.progressBar)!!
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

    @Test
    fun recordedVideoHoldsEveryFrameAndOpensShareDetails() {
        val koin = KoinContextHandler.get()
        // the beam being published, as the editor left it
        val active = koin.get<ActiveAnimationRepository>()
        active.clearState()
        active.stateChange(Template(key = "t1"), koin.get<LottieAnimationParser>().deserializeAnimation(
            """{"v":"5.7.4","fr":30,"ip":0,"op":3,"w":108,"h":192,"nm":"sale","ddd":0,"assets":[],"fonts":{"list":[]},"layers":[
              {"ddd":0,"ind":1,"ty":1,"nm":"edit_bg","sr":1,"ao":0,"sc":"#e53935","sw":108,"sh":192,"ip":0,"op":3,"st":0,"bm":0,"ks":{}}]}"""))
        val intent = Intent(RuntimeEnvironment.getApplication(), RecordActivity::class.java)
            .putExtra("beamKey", PublishedBeam(key = "b1", width = 108, height = 192))
            .putExtra(RecordPresenter.CONTENT_TYPE_EXTRA_KEY, ShareContentType.VIDEO)
            .putExtra(RecordPresenter.ACTION_EXTRA_KEY, ActionType.SHARE)
        val activity = Robolectric.buildActivity(RecordActivity::class.java, intent).setup().get()
        progressAnimation(activity)
        val player = activity.findViewById<RecordWebView>(R.id.webView)!!
        val page = shadowOf(player)

        // the player page: loaded, then it runs what the view asks and reports each frame it shows
        player.onPlayerLoaded()
        idle()
        listOf("enabledFrameEvents(true)", "loadAnimation(false)").forEach {
            assertEquals(it, page.lastEvaluatedJavascript)
            page.lastEvaluatedJavascriptCallback.onReceiveValue(null)
            idle()
        }
        player.onAnimationLoaded()
        idle()
        assertEquals("moveToLastFrame()", page.lastEvaluatedJavascript)
        player.onEnterFrame("2", "3")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        for (frame in 0..2) {
            assertEquals("moveToFrame($frame)", page.lastEvaluatedJavascript)
            player.onEnterFrame("$frame", "3")
            idle()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        // the last frame drawn while waiting, then frames 0..2: each a picture in the file
        val video = File(activity.filesDir, "workspace/post.mp4").readBytes()
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())
        assertEquals(4, video.indices.count { i -> png.indices.all { i + it < video.size && video[i + it] == png[it] } })
        assertEquals(ShareDetailsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
