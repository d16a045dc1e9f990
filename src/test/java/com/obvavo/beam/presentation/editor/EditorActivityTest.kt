/*
 * Opens EditorActivity on the server's spring-sale template and checks what its web player is
 * served and where its buttons lead. serverHasTemplate fetches the config, signs in to Firebase
 * with a Google credential, and can mark the template as premium in the database. It then reads
 * the template back from BeamListRepository. openEditor starts the editor and answers the player's
 * JavaScript calls in order through pageRuns. Each test then inspects the served animation JSON
 * (texts, layers, fonts) or the next activity started.
 */
package com.obvavo.beam.presentation.editor

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obvavo.beam.R
import com.obvavo.beam.served
import com.obvavo.beam.servedTexts
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.players.web.PlayerWebView
import com.obvavo.beam.presentation.editor.pagers.TextElementAdapter
import com.obvavo.beam.presentation.buySubscription.BuySubscriptionActivity
import com.obvavo.beam.presentation.chooseContentType.ChooseContentTypeActivity
import com.obvavo.beam.presentation.editor.textElement.textEdit.TextEditActivity
import com.obvavo.beam.presentation.editor.textElement.textFontPage.TextFontPageFragment
import com.obvavo.beam.presentation.editor.textElement.textFontVariantPageFragment.TextFontVariantPageFragment
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.pritenor.rxfirebase2.auth.RxFirebaseAuth
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class EditorActivityTest {
    /**
     * A getter rather than a stored value, because each test starts a new Koin context and
     * tearDown stops it.
     */
    private val koin get() = KoinContextHandler.get()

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

    /**
     * Runs every main-looper task that is due now, without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The start content's Spring sale template (made a pro one on the server when [premium]), for a user signed in with Google. */
    private fun serverHasTemplate(premium: Boolean): Template {
        koin.get<FirebaseConfigRepository>().fetchConfig().subscribe()
        // the user signed in with Google (what AuthenticationRepository.performLogin hands to Firebase)
        RxFirebaseAuth.signInWithCredentialAuthResult(koin.get(), GoogleAuthProvider.getCredential("google-user-1", null)).subscribe()
        // The premium flag is written before the template list is read, so the template comes back
        // as a pro one.
        if (premium) FirebaseDatabase.getInstance().getReference("templates/spring-sale/premium").setValue(true)
        idle()
        var template: Template? = null
        // single throws when no template, or more than one, has the spring-sale key.
        koin.get<BeamListRepository>().allBeams().subscribe { template = it.single { t -> t.key == "spring-sale" } }
        idle()
        // The non-null assertion holds because the trampoline and idle deliver the list before
        // this line.
        return template!!
    }

    /** Opens the editor as ChooseBeamPagePresenter does and plays the page's part until the animation is shown. */
    private fun openEditor(template: Template): Pair<ActivityController<EditorActivity>, PlayerWebView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java).putExtra("beamKey", template)
        val controller = Robolectric.buildActivity(EditorActivity::class.java, intent).setup()
        val player = (controller.get().findViewById<ViewGroup>(R.id.animationView)!!).getChildAt(0) as PlayerWebView
        // Reports the page as loaded, as the web view's callback would, so the activity starts
        // sending its scripts.
        player.onPlayerLoaded()
        idle()
        // The editor must enable frame events first and then call loadAnimation(false) before the
        // animation counts as shown.
        pageRuns(player, "enabledFrameEvents(true)", "loadAnimation(false)")
        return controller to player
    }

    private fun pageRuns(player: PlayerWebView, vararg scripts: String) {
        scripts.forEach {
            // Each expected script must be the last one evaluated. Answering its callback with
            // null lets the activity send the next, so the order is checked one step at a time.
            assertEquals(it, shadowOf(player).lastEvaluatedJavascript)
            shadowOf(player).lastEvaluatedJavascriptCallback.onReceiveValue(null)
            idle()
        }
        // After the last script, the animation is reported as loaded, completing the round trip.
        player.onAnimationLoaded()
        idle()
    }

    private fun servedLayers(player: PlayerWebView): List<JSONObject> {
        // The served animation's "layers" array is turned into a list of objects in their order.
        val layers = served(player).getJSONArray("layers")
        return (0 until layers.length()).map { layers.getJSONObject(it) }
    }

    @Test
    fun templateOpensInEditorWithItsTexts() {
        val (controller, player) = openEditor(serverHasTemplate(premium = false))
        assertEquals(listOf("Spring sale", "Up to 50% off"), servedTexts(player))
        // an unpaid user's beam carries the default badge on top
        assertEquals(listOf("badge", "edit_title", "edit_subtitle", "edit_bg"), servedLayers(player).map { it.getString("nm") })
        // The ordinary publish button is enabled for a template that is not premium.
        assertTrue(controller.get().findViewById<Button>(R.id.publish)!!.isEnabled)
    }

    @Test
    fun editingTextChangesTheAnimation() {
        val (controller, player) = openEditor(serverHasTemplate(premium = false))
        // Focusing the title layer switches the pager to the text element's pages.
        player.focus("edit_title")
        idle()
        assertTrue(controller.get().findViewById<ViewPager>(R.id.mainPager)!!.adapter is TextElementAdapter)
        // Clicking the focused layer opens TextEditActivity with that layer's text.
        player.click("edit_title")
        idle()
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(TextEditActivity::class.java.name, started.component!!.className)
        val textEdit = Robolectric.buildActivity(TextEditActivity::class.java, started).setup().get()
        assertEquals("Spring sale", textEdit.findViewById<EditText>(R.id.editText)!!.text.toString())
        textEdit.findViewById<EditText>(R.id.editText)!!.setText("Half price")
        // The done menu item commits the text and finishes the screen.
        textEdit.onOptionsItemSelected(RoboMenuItem(R.id.doneItem))
        idle()
        assertTrue(textEdit.isFinishing)
        // After an edit, the editor reloads the animation and stays on the same frame, so the
        // second script differs from the one sent on opening.
        pageRuns(player, "enabledFrameEvents(true)", "loadAnimationAndMoveToSameFrame()")
        assertEquals(listOf("Half price", "Up to 50% off"), servedTexts(player))
    }

    @Test
    fun fontPageListsTheFamiliesAndAppliesAVariant() {
        val (controller, player) = openEditor(serverHasTemplate(premium = false))
        player.focus("edit_title")
        idle()
        val editor = controller.get()
        // Page 1 of the text pager is the font family list.
        editor.findViewById<ViewPager>(R.id.mainPager)!!.currentItem = 1
        idle()
        // The list binds only rows near the viewport, so each position is scrolled to and idled
        // before its holder is looked up. firstNotNullOf fails when no row has the name.
        fun RecyclerView.row(name: String) = (0 until adapter!!.itemCount).firstNotNullOf { position ->
            scrollToPosition(position)
            idle()
            findViewHolderForAdapterPosition(position)?.itemView?.takeIf { it.findViewById<TextView>(R.id.name)!!.text.toString() == name }
        }
        // single requires exactly one font page fragment to be attached.
        val families = editor.supportFragmentManager.fragments.filterIsInstance<TextFontPageFragment>().single().view!!.findViewById<RecyclerView>(R.id.fontList)!!
        // the template's own family is ticked
        assertEquals(View.VISIBLE, families.row("Roboto").findViewById<View>(R.id.tick)!!.visibility)
        // The icon opens that family's variant page, another fragment with its own font list.
        families.row("Lato").findViewById<View>(R.id.moreFontsIcon)!!.performClick()
        idle()
        val variants = editor.supportFragmentManager.fragments.filterIsInstance<TextFontVariantPageFragment>().single().view!!.findViewById<RecyclerView>(R.id.fontList)!!
        variants.row("Bold").findViewById<View>(R.id.fontItem)!!.performClick()
        idle()
        pageRuns(player, "enabledFrameEvents(true)", "loadAnimationAndMoveToSameFrame()")
        val fonts = served(player).getJSONObject("fonts").getJSONArray("list")
        // the subtitle keeps its own
        val font = (0 until fonts.length()).map { fonts.getJSONObject(it) }.single { it.getString("fFamily") == "Lato" }
        // The chosen variant is served as a path under the web view's android_asset scheme.
        assertEquals("file:///android_asset/fonts/Lato/Lato-Bold.ttf", font.getString("fPath"))
        // AssetManager.open throws when the file is missing, so this confirms that the served font
        // path is bundled.
        editor.assets.open("fonts/Lato/Lato-Bold.ttf").close()
    }

    @Test
    fun publishGoesToContentTypeChoice() {
        val (controller, _) = openEditor(serverHasTemplate(premium = false))
        controller.get().findViewById<Button>(R.id.publish)!!.performClick()
        idle()
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(ChooseContentTypeActivity::class.java.name, next.component!!.className)
        // The template is passed on unchanged under the same extra key.
        assertEquals("spring-sale", next.getParcelableExtra<Template>("beamKey")!!.key)
        // isShown is true only when the button and all its ancestors are visible.
        assertTrue(Robolectric.buildActivity(ChooseContentTypeActivity::class.java, next).setup().get().findViewById<View>(R.id.videoButton)!!.isShown)
    }

    @Test
    fun proTemplateSendsUnpaidUserToBuySubscription() {
        val (controller, _) = openEditor(serverHasTemplate(premium = true))
        val publishPro = controller.get().findViewById<Button>(R.id.publishPro)!!
        // A premium template shows publishPro to an unpaid user.
        assertEquals(View.VISIBLE, publishPro.visibility)
        publishPro.performClick()
        idle()
        val next = shadowOf(controller.get()).nextStartedActivity
        // The pro publish sends the unpaid user to the purchase screen instead of the content-type
        // choice.
        assertEquals(BuySubscriptionActivity::class.java.name, next.component!!.className)
    }
}
