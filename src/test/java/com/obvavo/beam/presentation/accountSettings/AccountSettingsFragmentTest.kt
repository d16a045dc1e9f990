/*
 * Robolectric tests for the account settings screens. Each signs in a user through custom-token
 * login and runs RxJava io and computation work on the calling thread. They drive activities by
 * clicking list rows and then reading the intents those clicks start. One test opens every
 * settings screen from the main menu, checks that each lists items and that no toast shows. Others
 * check the brand colours and the contact email.
 */
package com.obvavo.beam.presentation.accountSettings

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.obvavo.beam.R
import com.obvavo.beam.presentation.accountSettings.brandSettings.BrandSettingsActivity
import com.obvavo.beam.presentation.accountSettings.helpSettings.HelpSettingsActivity
import com.obvavo.beam.presentation.accountSettings.legalSettings.LegalSettingsActivity
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.presentation.notificationSettings.NotificationSettingsActivity
import com.obvavo.beam.presentation.socialMediaIntegrations.SocialMediaIntegrationsActivity
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountSettingsFragmentTest {
    @Before
    fun setUp() {
        // Trampoline schedulers run io and computation work at once on the calling thread, so
        // blockingAwait and the screens' loads finish without waiting on other threads.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        // A signed-in (not anonymous) user, through the app's custom-token login; the token carries uid "user1"
        KoinContextHandler.get().get<AuthenticationRepository>().performLoginByCustomToken("x.eyJ1aWQiOiJ1c2VyMSJ9.y").blockingAwait()
    }

    @After
    fun tearDown() {
        // Schedulers are reset and Koin stopped so the next test starts with fresh hooks and a
        // fresh context.
        RxJavaPlugins.reset()
        stopKoin()
    }

    /**
     * Runs the main-looper tasks that fall due within the next two seconds of virtual time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * RecyclerView binds only rows near the screen, so each position is scrolled to and idled
     * before its view holder is asked for, and unbound rows are skipped. The first row whose
     * linkTitle matches is clicked on linkContainer; if no row matches, the test fails.
     */
    private fun clickLink(list: RecyclerView, title: String) {
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            idle()
            val row = list.findViewHolderForAdapterPosition(i)?.itemView ?: continue
            if (row.findViewById<TextView>(R.id.linkTitle)?.text?.toString() == title) {
                row.findViewById<View>(R.id.linkContainer)!!.performClick()
                idle()
                return
            }
        }
        throw AssertionError("no link $title")
    }

    // The default badge the server keeps for every user (brand settings shows it)
    private fun seedDefaultBadge() {
        // The badge record points at the storage path that the lines below fill.
        FirebaseDatabase.getInstance().getReference("badges/0").setValue(mapOf("fileRef" to "badges/default.png", "createdAt" to 1L))
        // A blank 8x8 PNG is enough content for the stored file.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        FirebaseStorage.getInstance().getReference("badges/default.png").putStream(ByteArrayInputStream(png.toByteArray()), StorageMetadata.Builder().build())
    }

    @Test
    fun settingsScreensOpen() {
        seedDefaultBadge()
        // setup() takes MainActivity through create, start and resume, and idle lets its first
        // screen load.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.menu_settings)!!.performClick()
        idle()
        // The settings fragment must be in container after the menu click; otherwise the cast
        // fails.
        val settings = main.supportFragmentManager.findFragmentById(R.id.container) as AccountSettingsFragment
        val list = settings.view!!.findViewById<RecyclerView>(R.id.settingsItems)!!
        // The toast count is taken before any click and compared at the end, so a toast shown by
        // any screen fails the test.
        val toasts = ShadowToast.shownToastCount()
        // Each pair is a row title and the activity its click must start.
        listOf(R.string.brandSettings to BrandSettingsActivity::class.java,
                R.string.notifications to NotificationSettingsActivity::class.java,
                R.string.help to HelpSettingsActivity::class.java,
                R.string.legal_information to LegalSettingsActivity::class.java,
                R.string.social_media_integration to SocialMediaIntegrationsActivity::class.java).forEach { (title, screen) ->
            clickLink(list, main.getString(title))
            // nextStartedActivity returns and removes the oldest started intent, so each round
            // reads the intent its own click started.
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            val opened = Robolectric.buildActivity(screen as Class<Activity>, intent).setup().get()
            idle()
            val items = opened.findViewById<RecyclerView>(R.id.nestedSettingsList)!!
            // childCount counts the rows laid out, so more than zero means the screen loaded its
            // list.
            assertTrue(screen.simpleName, items.childCount > 0)
        }
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun twoBrandColoursShowWithoutACountOfMore() {
        seedDefaultBadge()
        // The two colours are stored before the screen opens, so it reads them when it loads.
        KoinContextHandler.get().get<UserSettingsRepository>().updateColors(listOf("#ff0000", "#00ff00"))
        val brand = Robolectric.buildActivity(BrandSettingsActivity::class.java).setup().get()
        idle()
        // With two colours the "more" count text stays empty.
        assertEquals("", brand.findViewById<TextView>(R.id.moreColorsText)!!.text.toString())
    }

    @Test
    fun contactUsHandsOnAnEmailWithTheAppVersion() {
        // fetchConfig is subscribed before the help screen opens, and its result isn't observed.
        KoinContextHandler.get().get<FirebaseConfigRepository>().fetchConfig().subscribe()
        val help = Robolectric.buildActivity(HelpSettingsActivity::class.java).setup().get()
        idle()
        clickLink(help.findViewById(R.id.nestedSettingsList)!!, help.getString(R.string.contact_us))
        // The click starts a chooser whose EXTRA_INTENT is the email intent, and that inner intent
        // is what is checked.
        val email = shadowOf(help).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        // The body must hold the app version line, 1.0 followed by a newline.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App version: 1.0\n"))
    }
}
