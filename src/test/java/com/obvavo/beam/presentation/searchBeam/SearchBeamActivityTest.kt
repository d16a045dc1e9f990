/*
 * Checks template search. The database is seeded with one hashtag and five templates, and the
 * query "shoes" is submitted from the keyboard. The result list, its count label and the stored
 * search queue are then read back. No Rx hooks are set here, so background work runs on real
 * threads, and idle mixes real sleeps with looper time.
 */
package com.obvavo.beam.presentation.searchBeam

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.obvavo.beam.R
import com.obvavo.beam.repositories.database.QueueRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchBeamActivityTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idle() {
        // 20 rounds of a 20 ms sleep and 50 ms of looper time: about 0.4 s of real waiting for
        // other threads and 1 s of main looper time.
        repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    @Test
    fun searchShowsTemplatesMatchingByTagKeywordOrTextAndQueuesTheQuery() {
        val koin = KoinContextHandler.get()
        koin.get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        val db = FirebaseDatabase.getInstance()
        db.getReference("hashTags").setValue(mapOf("h1" to mapOf("name" to "Summer shoes", "active" to true)))
        // Three templates are meant to match. byTag matches through hashtag h1, whose name
        // contains shoes; byKeyword through SHOES in another case; byText through its text. other
        // has no match and inactive has active false, which gives the 3 asserted below.
        db.getReference("templates").setValue(mapOf(
            "byTag" to mapOf("active" to true, "updatedAt" to 1, "hashTags" to mapOf("h1" to true)),
            "byKeyword" to mapOf("active" to true, "updatedAt" to 2, "keywords" to "bags|SHOES"),
            "byText" to mapOf("active" to true, "updatedAt" to 3, "texts" to "New shoes in store"),
            "other" to mapOf("active" to true, "updatedAt" to 4, "keywords" to "hats", "texts" to "Hello"),
            "inactive" to mapOf("active" to false, "updatedAt" to 5, "keywords" to "shoes")))

        val activity = Robolectric.buildActivity(SearchBeamActivity::class.java).setup().get()
        idle()
        val search = activity.findViewById<EditText>(R.id.searchView)!!
        search.setText("shoes")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()

        val list = activity.findViewById<RecyclerView>(R.id.searchResultList)!!
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(activity.resources.getQuantityString(R.plurals.results, 3, 3), activity.findViewById<TextView>(R.id.resultsCountView)!!.text.toString())
        assertEquals(listOf("shoes"), koin.get<QueueRepository>().get("searchBeamQueue").blockingGet())
    }
}
