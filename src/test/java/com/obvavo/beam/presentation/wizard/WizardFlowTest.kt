/*
 * Walks the start-from-scratch path from the source list through the wizard, the text editor, a
 * gallery pick and the template chooser into the editor, and checks each screen along the way.
 * Each screen is reached by next(), which takes the activity the previous screen started. Before
 * views are read, idle() lets background work and posted UI updates land. State crosses screens
 * through Koin singletons, so the wizard repository read at the end holds the image the wizard
 * stored.
 */
package com.obvavo.beam.presentation.wizard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.obvavo.beam.idleUntil
import com.obvavo.beam.pagePlays
import com.obvavo.beam.served
import com.obvavo.beam.servedTexts
import com.obvavo.beam.players.PlayerView
import com.obvavo.beam.players.web.PlayerWebView
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.templates.WizardRepository
import com.obvavo.beam.presentation.wizard.chooseWizardTemplate.ChooseWizardTemplateActivity
import org.robolectric.RuntimeEnvironment
import java.io.File
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.presentation.create.chooseSource.CreateChooseSourceActivity
import com.obvavo.beam.presentation.wizard.textEdit.WizardTextEditActivity
import com.obvavo.beam.repositories.login.AuthenticationRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import xyz.cybersapien.recyclerele.RecyclerELEAdapter
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WizardFlowTest {
    @After
    fun tearDown() {
        // Stops the global Koin context the test reads through KoinContextHandler, so no instances
        // or state carry into the next test.
        stopKoin()
    }

    /**
     * Mixes real sleeps with paused-looper advances because some work runs on real threads and
     * only posts back to the main looper; twenty rounds of 20 ms wall time and 50 ms of looper
     * time give about 400 ms real and one second of looper time.
     */
    private fun idle() {
        repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    /**
     * Lays the list out at 1080 by 5000 pixels so the adapter binds enough rows, then collects the
     * textValue of every child that has one; rows without that view are skipped rather than
     * failing.
     */
    private fun RecyclerView.texts(): List<String> {
        measure(0, 0); layout(0, 0, 1080, 5000)
        return (0 until childCount).flatMap { i -> listOfNotNull(getChildAt(i).findViewById<TextView>(R.id.textValue)?.text?.toString()) }
    }

    /**
     * Asserts the last started intent targets cls, then fully sets up a new activity from that
     * same intent so its extras arrive, which is how one screen hands off to the next here.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun startFromScratchKeepsTheAddedTextAndImageAndTheOfferedTemplateOpensWithBoth() {
        // the badge's layer comes with the remote config, fetched as the app's start does
        KoinContextHandler.get().get<FirebaseConfigRepository>().fetchConfig().subscribe()
        // Signs in anonymously and blocks until done, so the flow below runs with a current user.
        KoinContextHandler.get().get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        val app = RuntimeEnvironment.getApplication()

        val create = Robolectric.buildActivity(CreateChooseSourceActivity::class.java).setup().get()
        idle()
        val sources = create.findViewById<RecyclerView>(R.id.sourceList)!!
        // Without a measure and layout pass the RecyclerView has no children and getChildAt(0)
        // would return null.
        sources.measure(0, 0); sources.layout(0, 0, 1080, 5000)
        assertEquals(create.getString(R.string.start_from_scratch), sources.getChildAt(0).findViewById<TextView>(R.id.sourceTitle)!!.text.toString())
        sources.getChildAt(0).performClick()

        val wizard = next(create, WizardActivity::class.java)
        idle()
        // After layout, the first row carrying an add button opens the text editor; rows without
        // one give null and are skipped.
        val items = wizard.findViewById<RecyclerView>(R.id.recyclerViewItems)!!
        items.measure(0, 0); items.layout(0, 0, 1080, 5000)
        (0 until items.childCount).map { items.getChildAt(it).findViewById<Button>(R.id.addButton) }.first { it != null }!!.performClick()

        val edit = next(wizard, WizardTextEditActivity::class.java)
        edit.findViewById<EditText>(R.id.editText)!!.setText("Big sale")
        // Confirming with the done menu item should finish the editor and hand the text back into
        // the wizard's list.
        shadowOf(edit).clickMenuItem(R.id.doneItem)
        idle()
        assertEquals(true, edit.isFinishing)
        assertEquals(listOf("Big sale"), items.texts())
        val continueButton = wizard.findViewById<Button>(R.id.continueButton)!!
        assertEquals(wizard.getString(R.string.wizard_continue_enabled), continueButton.text.toString())
        // With text alone the continue button already shows its enabled label but stays hidden; it
        // becomes visible only once the image below is added.
        assertEquals(View.GONE, continueButton.visibility)

        // an image picked from the gallery makes the wizard ready and the one-image template matches
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        (0 until items.childCount).mapNotNull { items.getChildAt(it).findViewById<Button>(R.id.addButton) }.last().performClick()
        idle()
        // Since storage permission was granted above, the last add button is expected to launch an
        // ACTION_GET_CONTENT picker for a result.
        val pick = shadowOf(wizard).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A real 40 by 30 PNG is written to the cache so the returned file URI points at a
        // decodable image.
        val photo = File(app.cacheDir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Feeds the file back as the picker's result, matched to the request intent so the wizard
        // routes it to that request.
        shadowOf(wizard).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
        assertEquals(View.VISIBLE, continueButton.visibility)
        continueButton.performClick()
        idle()
        val choose = next(wizard, ChooseWizardTemplateActivity::class.java)
        idle()
        val templates = choose.findViewById<RecyclerView>(R.id.templatesListRV)!!
        // The adapter must be in its normal list state, not another of its states.
        assertEquals(RecyclerELEAdapter.VIEW_NORMAL, (templates.adapter as RecyclerELEAdapter).currentView)
        // of the start templates, the one with one photo and room for the text
        assertEquals(1, templates.adapter!!.itemCount)
        // binding merges the user's text and image into the template's animation loaded from storage
        templates.measure(0, 0); templates.layout(0, 0, 1080, 5000)
        val row = templates.getChildAt(0).findViewById<PlayerView>(R.id.player)!!
        // The row's PlayerView holds a PlayerWebView as its first child, and pagePlays runs on it
        // before the check that no toast appeared.
        pagePlays(row.getChildAt(0) as PlayerWebView)
        assertNull(ShadowToast.getLatestToast())
        // the gallery's pick is behind us
        shadowOf(choose).clearNextStartedActivities()
        row.performClick()
        // The editor starts only after asynchronous work, so the looper is advanced until a start
        // is queued.
        idleUntil { shadowOf(choose).peekNextStartedActivity() != null }
        val editor = next(choose, EditorActivity::class.java)
        val player = editor.findViewById<ViewGroup>(R.id.animationView)!!.getChildAt(0) as PlayerWebView
        pagePlays(player)
        // The editor's player must serve the typed text and the image, and the image is the single
        // entry held by the wizard repository.
        assertTrue("Big sale" in servedTexts(player))
        val image = KoinContextHandler.get().get<WizardRepository>().imagesObservable.blockingFirst().single()
        val assets = served(player).getJSONArray("assets")
        // the photo layer's own asset, beside the badge's
        val asset = (0 until assets.length()).map { assets.getJSONObject(it) }.single { it.getString("id") == "image_0" }
        // The asset's u and p joined must equal the file URI of the image the repository holds.
        assertEquals(Uri.fromFile(image).toString(), asset.getString("u") + asset.getString("p"))
    }
}
