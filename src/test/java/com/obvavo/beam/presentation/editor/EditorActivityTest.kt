package com.obvavo.beam.presentation.editor

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obvavo.beam.R
import com.obvavo.beam.models.database.DefaultBadge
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
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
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

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The server side: a template record, its Lottie JSON in Storage and the default badge. */
    private fun serverHasTemplate(premium: Boolean): Template {
        koin.get<FirebaseConfigRepository>().fetchConfig().subscribe()
        // the user signed in with Google (what AuthenticationRepository.performLogin hands to Firebase)
        RxFirebaseAuth.signInWithCredentialAuthResult(koin.get(), GoogleAuthProvider.getCredential("google-user-1", null)).subscribe()
        val storage = FirebaseStorage.getInstance()
        val meta = StorageMetadata.Builder().build()
        storage.getReference("templates/t1/animation.json").putStream(LOTTIE.byteInputStream(), meta)
        storage.getReference("badges/badge.png").putStream(byteArrayOf(1, 2, 3).inputStream(), meta)
        val db = FirebaseDatabase.getInstance()
        db.getReference("badges/0").setValue(DefaultBadge(fileRef = "badges/badge.png", createdAt = 1))
        db.getReference("templates/t1").setValue(
            Template(name = "Sale", jsonStorageRef = "templates/t1/animation.json", active = true, premium = premium, editableTextsCount = 1)
        )
        idle()
        var template: Template? = null
        koin.get<BeamListRepository>().allBeams().subscribe { template = it.single { t -> t.key == "t1" } }
        idle()
        return template!!
    }

    /** Opens the editor as ChooseBeamPagePresenter does and plays the page's part until the animation is shown. */
    private fun openEditor(template: Template): Pair<ActivityController<EditorActivity>, PlayerWebView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java).putExtra("beamKey", template)
        val controller = Robolectric.buildActivity(EditorActivity::class.java, intent).setup()
        val player = (controller.get().findViewById<ViewGroup>(R.id.animationView)!!).getChildAt(0) as PlayerWebView
        player.onPlayerLoaded()
        idle()
        pageRuns(player, "enabledFrameEvents(true)", "loadAnimation(false)")
        return controller to player
    }

    private fun pageRuns(player: PlayerWebView, vararg scripts: String) {
        scripts.forEach {
            assertEquals(it, shadowOf(player).lastEvaluatedJavascript)
            shadowOf(player).lastEvaluatedJavascriptCallback.onReceiveValue(null)
            idle()
        }
        player.onAnimationLoaded()
        idle()
    }

    /** What the page fetches as data.json. */
    private fun served(player: PlayerWebView): JSONObject {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("file:///android_asset/player/data.json")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return JSONObject(shadowOf(player).webViewClient.shouldInterceptRequest(player, request)!!.data.reader().readText())
    }

    private fun servedLayers(player: PlayerWebView): List<JSONObject> {
        val layers = served(player).getJSONArray("layers")
        return (0 until layers.length()).map { layers.getJSONObject(it) }
    }

    private fun servedTexts(player: PlayerWebView) = servedLayers(player).filter { it.getInt("ty") == 5 }
            .map { it.getJSONObject("t").getJSONObject("d").getJSONArray("k").getJSONObject(0).getJSONObject("s").getString("t") }

    @Test
    fun templateOpensInEditorWithItsTexts() {
        val (controller, player) = openEditor(serverHasTemplate(premium = false))
        assertEquals(listOf("Big sale"), servedTexts(player))
        // an unpaid user's beam carries the default badge on top
        assertEquals(listOf("badge", "edit_title", "edit_bg"), servedLayers(player).map { it.getString("nm") })
        assertTrue(controller.get().findViewById<Button>(R.id.publish)!!.isEnabled)
    }

    @Test
    fun editingTextChangesTheAnimation() {
        val (controller, player) = openEditor(serverHasTemplate(premium = false))
        player.focus("edit_title")
        idle()
        assertTrue(controller.get().findViewById<ViewPager>(R.id.mainPager)!!.adapter is TextElementAdapter)
        player.click("edit_title")
        idle()
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(TextEditActivity::class.java.name, started.component!!.className)
        val textEdit = Robolectric.buildActivity(TextEditActivity::class.java, started).setup().get()
        assertEquals("Big sale", textEdit.findViewById<EditText>(R.id.editText)!!.text.toString())
        textEdit.findViewById<EditText>(R.id.editText)!!.setText("Half price")
        textEdit.onOptionsItemSelected(RoboMenuItem(R.id.doneItem))
        idle()
        assertTrue(textEdit.isFinishing)
        pageRuns(player, "enabledFrameEvents(true)", "loadAnimationAndMoveToSameFrame()")
        assertEquals(listOf("Half price"), servedTexts(player))
    }

    @Test
    fun fontPageListsTheFamiliesAndAppliesAVariant() {
        val (controller, player) = openEditor(serverHasTemplate(premium = false))
        player.focus("edit_title")
        idle()
        val editor = controller.get()
        editor.findViewById<ViewPager>(R.id.mainPager)!!.currentItem = 1
        idle()
        fun RecyclerView.row(name: String) = (0 until adapter!!.itemCount).firstNotNullOf { position ->
            scrollToPosition(position)
            idle()
            findViewHolderForAdapterPosition(position)?.itemView?.takeIf { it.findViewById<TextView>(R.id.name)!!.text.toString() == name }
        }
        val families = editor.supportFragmentManager.fragments.filterIsInstance<TextFontPageFragment>().single().view!!.findViewById<RecyclerView>(R.id.fontList)!!
        // the template's own family is ticked
        assertEquals(View.VISIBLE, families.row("Roboto").findViewById<View>(R.id.tick)!!.visibility)
        families.row("Lato").findViewById<View>(R.id.moreFontsIcon)!!.performClick()
        idle()
        val variants = editor.supportFragmentManager.fragments.filterIsInstance<TextFontVariantPageFragment>().single().view!!.findViewById<RecyclerView>(R.id.fontList)!!
        variants.row("Bold").findViewById<View>(R.id.fontItem)!!.performClick()
        idle()
        pageRuns(player, "enabledFrameEvents(true)", "loadAnimationAndMoveToSameFrame()")
        val font = served(player).getJSONObject("fonts").getJSONArray("list").getJSONObject(0)
        assertEquals("file:///android_asset/fonts/Lato/Lato-Bold.ttf", font.getString("fPath"))
        editor.assets.open("fonts/Lato/Lato-Bold.ttf").close()
    }

    @Test
    fun publishGoesToContentTypeChoice() {
        val (controller, _) = openEditor(serverHasTemplate(premium = false))
        controller.get().findViewById<Button>(R.id.publish)!!.performClick()
        idle()
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(ChooseContentTypeActivity::class.java.name, next.component!!.className)
        assertEquals("t1", next.getParcelableExtra<Template>("beamKey")!!.key)
        assertTrue(Robolectric.buildActivity(ChooseContentTypeActivity::class.java, next).setup().get().findViewById<View>(R.id.videoButton)!!.isShown)
    }

    @Test
    fun proTemplateSendsUnpaidUserToBuySubscription() {
        val (controller, _) = openEditor(serverHasTemplate(premium = true))
        val publishPro = controller.get().findViewById<Button>(R.id.publishPro)!!
        assertEquals(View.VISIBLE, publishPro.visibility)
        publishPro.performClick()
        idle()
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(BuySubscriptionActivity::class.java.name, next.component!!.className)
    }

    companion object {
        private val LOTTIE = """{"v":"5.7.4","fr":30,"ip":0,"op":60,"w":1080,"h":1080,"nm":"sale","ddd":0,"assets":[],
          "fonts":{"list":[{"fName":"Roboto-Bold","fFamily":"Roboto","fStyle":"Bold","ascent":75}]},
          "layers":[
           {"ddd":0,"ind":1,"ty":5,"nm":"edit_title","sr":1,"ao":0,"ip":0,"op":60,"st":0,"bm":0,
            "ks":{"o":{"a":0,"k":100},"p":{"a":0,"k":[540,540,0]}},
            "t":{"d":{"k":[{"s":{"t":"Big sale","s":60,"lh":72,"f":"Roboto-Bold","fc":[1,1,1],"j":2},"t":0}]},"m":{"g":1},"a":[]}},
           {"ddd":0,"ind":2,"ty":1,"nm":"edit_bg","sr":1,"ao":0,"sc":"#e53935","sw":1080,"sh":1080,"ip":0,"op":60,"st":0,"bm":0,"ks":{}}
          ]}"""
    }
}
