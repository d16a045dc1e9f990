/*
 * Covers MainActivity's bottom menu, the template library behind it and the create flow, with a
 * user signed in anonymously before each test. After every click, the test idles the main looper
 * for two seconds so fragment transactions and data loads settle, then reads whatever fragment
 * R.id.container holds. Template pages live in the library fragment's child fragment manager, and
 * the page on screen is the one with userVisibleHint set. The size test writes its own category
 * and templates to Firebase Realtime Database before the activity starts, so they are part of the
 * first load.
 */
package com.obvavo.beam.presentation.main

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.FirebaseDatabase
import com.obvavo.beam.R
import com.obvavo.beam.presentation.accountSettings.AccountSettingsFragment
import com.obvavo.beam.presentation.chooseBeam.ChooseBeamFragment
import com.obvavo.beam.presentation.chooseBeam.chooseBeamPage.ChooseBeamPageFragment
import com.obvavo.beam.presentation.create.chooseSource.CreateChooseSourceActivity
import com.obvavo.beam.presentation.myBeams.MyBeamsFragment
import com.obvavo.beam.presentation.myBeams.draftsPage.DraftsPageFragment
import com.obvavo.beam.presentation.myBeams.publishedPage.PublishedPageFragment
import com.obvavo.beam.repositories.login.AuthenticationRepository
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        // Runs after the trampoline hooks are set, so Rx work in the sign-in runs on this thread.
        // blockingAwait ensures a user is signed in before MainActivity is built.
        KoinContextHandler.get().get<AuthenticationRepository>().loginAnonymously().blockingAwait()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun signedInUserSeesTheStartingTemplateLibrary() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.menu_new_beam)!!.performClick()
        idle()
        val templates = main.supportFragmentManager.findFragmentById(R.id.container)!!
        val tabs = templates.view!!.findViewById<TabLayout>(R.id.categoryTabs)!!
        // The whole tab list is fixed here, so any category added to the starting data breaks this
        // assertion.
        assertEquals(listOf("Popular", "Newest", "Greetings", "New products", "Sale", "ALL"),
                (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Index 4 is Sale in the list above: Popular 0, Newest 1, Greetings 2, New products 3,
        // Sale 4.
        tabs.getTabAt(4)!!.view.performClick()
        idle()
        // Several page fragments can be alive at once in the child fragment manager; the one with
        // userVisibleHint set is the tab being shown.
        val salePage = templates.childFragmentManager.fragments.first { it.userVisibleHint && it is ChooseBeamPageFragment } as ChooseBeamPageFragment
        val list = salePage.view!!.findViewById<RecyclerView>(R.id.templatesListRV)!!
        // The Sale page holds exactly one attached row, and that row must have a player view.
        assertEquals(1, list.childCount)
        assertTrue(list.getChildAt(0).findViewById<View>(R.id.player) != null)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mainTabsOpenTheirPages() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Clicks a menu item, lets the looper settle and returns whatever fragment R.id.container
        // then holds.
        fun openTab(id: Int): Fragment {
            main.findViewById<View>(id)!!.performClick()
            idle()
            return main.supportFragmentManager.findFragmentById(R.id.container)!!
        }
        val myBeams = openTab(R.id.menu_my_beams)
        assertTrue(myBeams is MyBeamsFragment)
        // Order matters: the published page must be the first child fragment and the drafts page
        // the second.
        assertEquals(listOf(PublishedPageFragment::class.java, DraftsPageFragment::class.java), myBeams.childFragmentManager.fragments.map { it.javaClass })

        val templates = openTab(R.id.menu_new_beam)
        assertTrue(templates is ChooseBeamFragment)
        val tabs = templates.view!!.findViewById<TabLayout>(R.id.categoryTabs)!!
        val tabNames = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        // Unlike the previous test, this one checks only the ends of the list and the presence of
        // Sale, so categories added in between leave it passing.
        assertEquals(listOf("Popular", "Newest"), tabNames.take(2))
        assertTrue("Sale" in tabNames)
        assertEquals("ALL", tabNames.last())
        // The last tab is ALL; its first row must be a template with a player view.
        tabs.getTabAt(tabs.tabCount - 1)!!.view.performClick()
        idle()
        val allPage = templates.childFragmentManager.fragments.first { it.userVisibleHint && it is ChooseBeamPageFragment } as ChooseBeamPageFragment
        val list = allPage.view!!.findViewById<RecyclerView>(R.id.templatesListRV)!!
        assertTrue(list.getChildAt(0).findViewById<View>(R.id.player) != null)
        assertTrue(openTab(R.id.menu_settings) is AccountSettingsFragment)

        // The create button starts CreateChooseSourceActivity; the test builds it from that
        // intent, and it must list at least one source.
        main.findViewById<View>(R.id.create)!!.performClick()
        idle()
        val toCreate = shadowOf(main).nextStartedActivity
        assertEquals(CreateChooseSourceActivity::class.java.name, toCreate.component!!.className)
        val create = Robolectric.buildActivity(CreateChooseSourceActivity::class.java, toCreate).setup().get()
        idle()
        assertTrue(create.findViewById<RecyclerView>(R.id.sourceList)!!.childCount > 0)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sizeFilterNarrowsTheTemplateList() {
        val database = FirebaseDatabase.getInstance()
        // Each template's categories map points at the key sizes; the tab is found below by the
        // category's name, Sizes.
        database.getReference("categories/sizes").setValue(mapOf("name" to "Sizes", "categoryType" to "CATEGORY", "active" to true))
        // Both templates share a width of 1080, the same stored animation and the same other
        // fields. square is 1080 high and story 1920, so apart from key and name they differ only
        // in height.
        listOf("square" to 1080, "story" to 1920).forEach { (key, height) ->
            database.getReference("templates/$key").setValue(mapOf("name" to key, "jsonStorageRef" to "templates/spring-sale/animation.json", "active" to true,
                    "version" to 1, "publishedAt" to 2L, "width" to 1080, "height" to height, "categories" to mapOf("sizes" to true)))
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.menu_new_beam)!!.performClick()
        idle()
        val templates = main.supportFragmentManager.findFragmentById(R.id.container)!!
        val tabs = templates.view!!.findViewById<TabLayout>(R.id.categoryTabs)!!
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == "Sizes" }.view.performClick()
        idle()
        // Counts only attached rows that have a player view, so rows without a template view are
        // left out.
        fun shownTemplates(): Int {
            val page = templates.childFragmentManager.fragments.first { it.userVisibleHint && it is ChooseBeamPageFragment }
            val list = page.view!!.findViewById<RecyclerView>(R.id.templatesListRV)!!
            return (0 until list.childCount).count { list.getChildAt(it).findViewById<View>(R.id.player) != null }
        }
        assertEquals(2, shownTemplates())
        templates.view!!.findViewById<View>(R.id.filterVertical)!!.performClick()
        idle()
        assertEquals(1, shownTemplates())
    }
}
