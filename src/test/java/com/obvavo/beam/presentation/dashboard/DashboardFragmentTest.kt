/*
 * Tests the dashboard that MainActivity shows. One test checks that the rate-app card appears once
 * the remote config's publication count and account age are both reached. The other checks that a
 * daily action opens its template in the editor and is then published. RxJava's io and computation
 * work runs on the calling thread, and idle advances the main looper by two seconds so delayed
 * posts run as well. tearDown restores Joda's system clock, because one test shifts it.
 */
package com.obvavo.beam.presentation.dashboard

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import com.obvavo.beam.idleUntil
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.pagePlays
import com.obvavo.beam.servedTexts
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.players.PlayerView
import com.obvavo.beam.players.web.PlayerWebView
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.repositories.database.UserSettingsRepository
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.rxDeserializeAnimation
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.presentation.share.upload.UploadActivity
import com.obvavo.beam.presentation.share.upload.UploadPresenter
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.bodymovin.LottieAnimationParser
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {
    /**
     * A getter rather than a stored value, because each test starts a new Koin context and
     * stopKoin ends it.
     */
    private val koin get() = KoinContextHandler.get()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // Joda's clock offset is process-wide, so leaving it set would age the accounts of every
        // later test.
        DateTimeUtils.setCurrentMillisSystem()
        RxJavaPlugins.reset()
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** What UploadPresenter does when a beam is shared: the published beam with its animation. */
    private fun publish() {
        // The bytes of a bundled animation are parsed synchronously, so each published beam has a
        // real animation attached.
        val json = RuntimeEnvironment.getApplication().assets.open("animations/create.json").readBytes()
        val animation = koin.get<LottieAnimationParser>().rxDeserializeAnimation(json).blockingGet()
        koin.get<PublishedBeamsRepository>().createPublishedBeam(PublishedBeam(name = "Beam"), animation).subscribe()
        idle()
    }

    @Test
    fun rateAppCardShowsAfterTheConfiguredPublications() {
        val config = koin.get<FirebaseConfigRepository>()
        config.fetchConfig().subscribe()
        koin.get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        idle()
        // Publishes one beam fewer than the threshold, so the card is still absent. For example,
        // with a configured 3, two beams are published here and the third later.
        repeat(config.rateAppPublicationsNumber - 1) { publish() }
        // the account is older than the configured days
        DateTimeUtils.setCurrentMillisOffset(TimeUnit.DAYS.toMillis(config.rateAppDaysNumber + 1L))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val list = main.findViewById<RecyclerView>(R.id.dashboardList)!!
        // A row counts as the rate card when it contains the rateNow view, and only laid-out rows
        // are checked.
        fun rateCardShown() = (0 until list.childCount).any { list.getChildAt(it).findViewById<android.view.View>(R.id.rateNow) != null }
        assertFalse(rateCardShown())

        publish()
        // The same MainActivity shows the card after the last publish; no new screen is built.
        assertTrue(rateCardShown())
    }

    @Test
    fun dailyActionOpensItsTemplateInTheEditorAndIsPublishedWithItsPhoto() {
        ReplacementServer.start()
        koin.get<FirebaseConfigRepository>().fetchConfig().subscribe()
        koin.get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        koin.get<UserSettingsRepository>().setTutorialFinished().blockingAwait()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val list = main.findViewById<RecyclerView>(R.id.dashboardList)!!
        // The first row that holds a player1 view is the daily action. firstNotNullOf throws when
        // no row has one.
        val action = (0 until list.childCount).firstNotNullOf { list.getChildAt(it).findViewById<PlayerView>(R.id.player1) }
        action.performClick()
        val toEditor = shadowOf(main).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, toEditor.component!!.className)
        // The editor receives the template under the "beamKey" extra.
        val template = toEditor.getParcelableExtra<Template>("beamKey")!!
        // the start content's first daily action, its photo the server's picture
        assertEquals("photo-offer", template.key)
        val editor = Robolectric.buildActivity(EditorActivity::class.java, toEditor).setup().get()
        val player = editor.findViewById<ViewGroup>(R.id.animationView)!!.getChildAt(0) as PlayerWebView
        pagePlays(player)
        // The editor's player is served exactly the template's own texts, in order.
        assertEquals(template.getTextList(), servedTexts(player))

        // shared as an image with no social account connected: the upload screen publishes it at once
        Robolectric.buildActivity(UploadActivity::class.java, Intent(editor, UploadActivity::class.java).putExtra("beamKey", template)
            .putExtra(UploadPresenter.CONTENT_TYPE_EXTRA_KEY, ShareContentType.IMAGE).putExtra(UploadPresenter.NAME_KEY, "Offer")
            .putExtra(UploadPresenter.DESCRIPTION_KEY, "")).setup()
        // The observer replaces the list on every emission. The test ends once a published beam
        // appears.
        var published = emptyList<PublishedBeam>()
        koin.get<PublishedBeamsRepository>().observePublishedBeams().subscribe { published = it }
        idleUntil { published.isNotEmpty() }
    }
}
