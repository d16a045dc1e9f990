package com.obvavo.beam.presentation.record

import android.content.Intent
import android.os.Looper
import com.airbnb.lottie.LottieAnimationView
import com.obvavo.beam.R
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.local.ActionType
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.players.web.RecordWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordActivityTest {
    @After
    fun tearDown() {
        stopKoin()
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

        // animations/progress.json is parsed off the main thread, then handed to the view on it
        val progressBar = activity.findViewById<LottieAnimationView>(R.id.progressBar)!!
        val deadline = System.currentTimeMillis() + 5000
        while (progressBar.composition == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // playIntro's segment 0..20 and the tick's 65..120 lie inside the composition
        assertTrue(progressBar.composition!!.endFrame >= 120f)
        assertEquals(0, progressBar.minFrame.toInt())
        assertEquals(20, progressBar.maxFrame.toInt())
        // the intro (0.7 s at 30 fps) plays through to frame 20
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(20, progressBar.frame)
    }
}
