/*
 * Walks Create's product-source screens as a signed-in GR customer. Each test signs in, opens a
 * screen, waits with idleUntil for rows to appear and clicks one. It then builds the activity that
 * the click started, using the recorded intent. Rx IO and computation work runs on the calling
 * thread, so only main-looper work needs idling. The RecyclerView helpers follow one rule: texts
 * forces a layout before it reads rows, while click reads only rows that are already attached. A
 * list is therefore read with texts before click is used on it.
 */
package com.obvavo.beam.presentation.create

import com.obvavo.beam.idleUntil
import com.obvavo.beam.pagePlays
import com.obvavo.beam.servedTexts
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obvavo.beam.R
import com.obvavo.beam.presentation.create.chooseSource.CreateChooseSourceActivity
import com.obvavo.beam.presentation.create.grProductsList.GrProductListActivity
import com.obvavo.beam.presentation.create.grShopsList.GrShopsListActivity
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.presentation.create.chooseProductTemplate.ChooseProductTemplateActivity
import com.obvavo.beam.presentation.create.chooseProductTemplate.chooseProductTemplatePage.ChooseProductTemplatePageFragment
import com.obvavo.beam.presentation.create.funnelList.FunnelListActivity
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.presentation.accountSettings.brandSettings.etsyIntegration.EtsyIntegrationActivity
import com.obvavo.beam.presentation.create.etsyProductsList.EtsyProductListActivity
import com.github.belralin.web.LoginWebView
import android.content.Intent
import java.net.HttpURLConnection
import java.net.URL
import com.obvavo.beam.players.PlayerView
import com.obvavo.beam.players.web.PlayerWebView
import android.net.Uri
import android.view.ViewGroup
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import replacement.ReplacementServer

/** The product sources of Create (GR funnels and shops, Etsy), against the replacement server (stubs/replacement). */
@RunWith(RobolectricTestRunner::class)
class ProductSourcesTest {
    @Before
    fun setUp() {
        ReplacementServer.start()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        stopKoin()
    }

    /** The GR customer with autofunnels and a shop signs in as LoginGrActivity does. */
    private fun signInGr() {
        // Only the login's success callback flips this flag, so the wait below ends only after a
        // sign-in that succeeded.
        var done = false
        KoinContextHandler.get().get<AuthenticationRepository>().performLoginByGr("anna@shop.example", "anna-secret").subscribe { done = true }
        idleUntil { done }
    }

    /**
     * Consumes the next activity start recorded on from and fails unless it targets cls. It then
     * builds cls through setup with that same intent, so the extras the screen passed reach the
     * new activity. It must follow the click that starts the activity; if nothing was recorded,
     * the intent is null and the call throws.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Measures the list and lays it out at 1080 by 5000 pixels so its rows exist as children. It
     * then returns the text of each row's TextView with the given id, in child order, skipping
     * rows that lack one. Rows that do not fit in that height are never read.
     */
    private fun RecyclerView.texts(id: Int): List<String> {
        measure(0, 0); layout(0, 0, 1080, 5000)
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** Main asks the server about the user's subscription; its Create button opens the sources. */
    private fun openCreate(): CreateChooseSourceActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Polls the repository with blockingGet on each round. The Create button is clicked only
        // after the subscription check reports autofunnels.
        idleUntil { KoinContextHandler.get().get<SubscriptionRepository>().hasAutofunnels().blockingGet() }
        main.findViewById<View>(R.id.create)!!.performClick()
        // More than one title means the list holds more than just a single source.
        return next(main, CreateChooseSourceActivity::class.java).also { idleUntil { it.findViewById<RecyclerView>(R.id.sourceList)!!.texts(R.id.sourceTitle).size > 1 } }
    }

    /**
     * Collects the text of every TextView in the tree, depth first, so a dialog's message can be
     * found without knowing its layout.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /**
     * Clicks the first attached row whose id view shows text. It does no layout of its own, and
     * first throws when no attached row matches.
     */
    private fun RecyclerView.click(id: Int, text: String) {
        (0 until childCount).map { getChildAt(it) }.first { row -> row.findViewById<TextView>(id)?.text?.toString() == text }.performClick()
    }

    @Test
    fun createOffersTheGrSourcesToAGrCustomerWithAutofunnels() {
        signInGr()
        val create = openCreate()
        // The four titles must appear in exactly this order, not just be present.
        assertEquals(listOf(R.string.start_from_scratch, R.string.getresponse_auto_funnel, R.string.start_from_gr_products, R.string.start_from_etsy_products)
            .map(create::getString), create.findViewById<RecyclerView>(R.id.sourceList)!!.texts(R.id.sourceTitle))
    }

    @Test
    fun shopProductsComeInTwoPages() {
        signInGr()
        val create = openCreate()
        // The texts call is there for its layout side effect, which lets click find the attached
        // rows.
        create.findViewById<RecyclerView>(R.id.sourceList)!!.apply { texts(R.id.sourceTitle) }.click(R.id.sourceTitle, create.getString(R.string.start_from_gr_products))
        val shops = next(create, GrShopsListActivity::class.java)
        val shopList = shops.findViewById<RecyclerView>(R.id.productsSourceView)!!
        idleUntil { shopList.texts(R.id.name).isNotEmpty() }
        // The first shop row's item view takes the click that opens that shop's product list.
        shopList.getChildAt(0).findViewById<View>(R.id.item)!!.performClick()
        val products = next(shops, GrProductListActivity::class.java)
        val productList = products.findViewById<RecyclerView>(R.id.productsList)!!
        // the first page's layout asks for the next page, the last one
        idleUntil { productList.texts(R.id.nameView).size == 6 }
        // The names are compared as a set, so the order in which the two pages are merged does not
        // matter.
        assertEquals(setOf("Lavender soap", "Beeswax candle", "Stoneware mug", "Linen towel", "Bamboo brush", "Bath oil"),
            productList.texts(R.id.nameView).toSet())
    }

    /** The badge's layer comes with the remote config, fetched as the app's start does. */
    private fun configFetched() {
        // The fetch is subscribed without a handler, and the main looper is idled once to run the
        // work the fetch posted.
        KoinContextHandler.get().get<FirebaseConfigRepository>().fetchConfig().subscribe()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun funnelTemplateIsFilledWithItsProductVariantsAndTheEditorOpensWithThem() {
        signInGr()
        configFetched()
        val create = openCreate()
        // openCreate's wait has already laid this list out through texts, so click can find the
        // funnel source row.
        create.findViewById<RecyclerView>(R.id.sourceList)!!.click(R.id.sourceTitle, create.getString(R.string.getresponse_auto_funnel))
        val funnels = next(create, FunnelListActivity::class.java)
        val funnelList = funnels.findViewById<RecyclerView>(R.id.productsSourceView)!!
        idleUntil { funnelList.texts(R.id.name).isNotEmpty() }
        // the disabled funnel is left out
        assertEquals(setOf("Soap shop sale", "Newsletter", "Soap making webinar", "Gift box sale"), funnelList.texts(R.id.name).toSet())
        funnelList.click(R.id.name, "Soap shop sale")
        // peekNextStartedActivity leaves the start recorded, so next below can still consume it.
        idleUntil { shadowOf(funnels).peekNextStartedActivity() != null }
        val templates = next(funnels, ChooseProductTemplateActivity::class.java)
        val templateList = templates.findViewById<RecyclerView>(R.id.templatesListRV)!!
        // This is the same forced layout as texts, done inline because these rows hold players
        // rather than titles.
        idleUntil { templateList.apply { measure(0, 0); layout(0, 0, 1080, 5000) }.childCount > 0 }
        val row = templateList.getChildAt(0).findViewById<PlayerView>(R.id.player)!!
        // The PlayerView's first child is the web player whose served texts are checked.
        val rowPlayer = row.getChildAt(0) as PlayerWebView
        pagePlays(rowPlayer)
        // the funnel's first two variants fill the slots
        assertEquals(listOf("Lavender soap", "€6.50", "Beeswax candle", "€12.00"), servedTexts(rowPlayer))

        // Clicking the template row opens the editor with the same filled template, which the next
        // checks confirm.
        row.performClick()
        idleUntil { shadowOf(templates).peekNextStartedActivity() != null }
        val editor = next(templates, EditorActivity::class.java)
        // The editor's web player is the first child of animationView.
        val editorPlayer = editor.findViewById<ViewGroup>(R.id.animationView)!!.getChildAt(0) as PlayerWebView
        pagePlays(editorPlayer)
        assertEquals(listOf("Lavender soap", "€6.50", "Beeswax candle", "€12.00"), servedTexts(editorPlayer))

        // the editor's Products page swaps the first product, priced in the funnel's currency
        editorPlayer.focus("edit_product1_name")
        // The pager must hold four pages before index 3, the last one, can be selected.
        idleUntil { editor.findViewById<ViewPager>(R.id.mainPager)!!.adapter?.count == 4 }
        editor.findViewById<ViewPager>(R.id.mainPager)!!.currentItem = 3
        val productsPage = editor.findViewById<RecyclerView>(R.id.productsRecyclerView)!!
        // The funnel's variants fill the products page: three rows here.
        idleUntil { productsPage.texts(R.id.productName).size == 3 }
        productsPage.click(R.id.productName, "Beeswax candle, large")
        pagePlays(editorPlayer, reload = true)
        // Only the first slot changes: the large candle at €18.00 replaces the lavender soap at
        // €6.50, while slot two keeps its product and price.
        assertEquals(listOf("Beeswax candle, large", "€18.00", "Beeswax candle", "€12.00"), servedTexts(editorPlayer))
    }

    /** "Add your Etsy shop": Etsy's sign-in page in the browser, where [user] signs in and allows access. */
    private fun addEtsyShop(etsy: Activity, user: String, password: String) {
        etsy.findViewById<View>(R.id.addShopButton)!!.performClick()
        idleUntil { shadowOf(etsy).peekNextStartedActivity()?.component?.className == LoginWebView::class.java.name }
        // The loop drains recorded for-result starts until it reaches the LoginWebView one,
        // because other starts may be queued ahead of it. The sequence stops at the first null, so
        // first throws if none is found.
        val toLogin = generateSequence { shadowOf(etsy).nextStartedActivityForResult }.map { it.intent }
            .first { it.component?.className == LoginWebView::class.java.name }
        val loginPage = Robolectric.buildActivity(LoginWebView::class.java, toLogin).setup()
        // LoginWebView opens the sign-in URL as the data of an activity it starts. The credentials
        // are appended with &, which relies on that URL already carrying a query string.
        val signIn = shadowOf(loginPage.get()).nextStartedActivity.data.toString() + "&user=$user&password=$password"
        // Redirects are not followed, so the Location header holds the callback URL the server
        // sends the browser back to.
        val callback = (URL(signIn).openConnection() as HttpURLConnection).run { instanceFollowRedirects = false; getHeaderField("Location") }
        // Delivering the callback as a new VIEW intent acts out the browser's return to the app.
        loginPage.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(callback)))
        // The login page's result code and intent are handed back against the same request intent,
        // which completes the for-result round trip.
        shadowOf(etsy).receiveResult(toLogin, shadowOf(loginPage.get()).resultCode, shadowOf(loginPage.get()).resultIntent)
    }

    @Test
    fun etsyShopLinkedThroughOAuthGivesItsProductsToTemplates() {
        signInGr()
        configFetched()
        // the Etsy consumer key of the fetched config, as RoutePresenter hands it on at the start
        KoinContextHandler.get().get<EtsyRepository>().tryInit()
        // The activity is built directly rather than through MainActivity, so no subscription wait
        // happens here.
        val create = Robolectric.buildActivity(CreateChooseSourceActivity::class.java).setup().get()
        val sources = create.findViewById<RecyclerView>(R.id.sourceList)!!
        idleUntil { sources.texts(R.id.sourceTitle).size > 1 }
        sources.click(R.id.sourceTitle, create.getString(R.string.start_from_etsy_products))
        idleUntil { shadowOf(create).peekNextStartedActivity() != null }
        val etsy = next(create, EtsyIntegrationActivity::class.java)
        addEtsyShop(etsy, "knitwear", "etsy-secret")
        val shopName = etsy.findViewById<TextView>(R.id.addShopTextView)!!
        // Once the linked account's shop has loaded, the add-shop text shows the shop's name.
        idleUntil { shopName.text.toString() == "WarmKnitwear" }
        assertEquals("WarmKnitwear", shopName.text.toString())

        // After a shop is linked, the source's description changes, and the same source then opens
        // the product list instead of the integration screen.
        idleUntil { sources.texts(R.id.sourceDescription).contains(create.getString(R.string.start_from_etsy_products_description)) }
        sources.click(R.id.sourceTitle, create.getString(R.string.start_from_etsy_products))
        val products = next(create, EtsyProductListActivity::class.java)
        val productList = products.findViewById<RecyclerView>(R.id.productsList)!!
        idleUntil { productList.texts(R.id.nameView).size == 3 }
        // The names are compared as a set, so the order of the listings does not matter.
        assertEquals(setOf("Red wool scarf", "Green beanie hat", "Purple wool mittens"), productList.texts(R.id.nameView).toSet())
        productList.click(R.id.nameView, "Red wool scarf")
        val templates = next(products, ChooseProductTemplateActivity::class.java)
        val templateList = templates.findViewById<RecyclerView>(R.id.templatesListRV)!!
        idleUntil { templateList.apply { measure(0, 0); layout(0, 0, 1080, 5000) }.childCount > 0 }
        val rowPlayer = templateList.getChildAt(0).findViewById<PlayerView>(R.id.player)!!.getChildAt(0) as PlayerWebView
        pagePlays(rowPlayer)
        // A single product fills the template: one name and one price.
        assertEquals(listOf("Red wool scarf", "$29.00"), servedTexts(rowPlayer))

        // turned: the restored page stays the only one
        val turned = Robolectric.buildActivity(ChooseProductTemplateActivity::class.java, templates.intent).setup().recreate()
        // Counting the pages after recreate would catch a restored page fragment being joined by a
        // second, newly added one.
        assertEquals(1, turned.get().supportFragmentManager.fragments.count { it is ChooseProductTemplatePageFragment })
    }

    @Test
    fun salesFunnelWithoutProductsSaysSoAndOpensNothing() {
        signInGr()
        // The funnel list is opened directly. The empty funnel must show a dialog, and no activity
        // may start.
        val funnels = Robolectric.buildActivity(FunnelListActivity::class.java).setup().get()
        val funnelList = funnels.findViewById<RecyclerView>(R.id.productsSourceView)!!
        idleUntil { funnelList.texts(R.id.name).contains("Gift box sale") }
        funnelList.click(R.id.name, "Gift box sale")
        // Every shown dialog's view tree is searched, so the check does not depend on the dialog's
        // layout.
        idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(funnels.getString(R.string.no_products_in_funnel)) } }
        assertNull(shadowOf(funnels).peekNextStartedActivity())
    }

    @Test
    fun etsyAccountWithoutAShopSaysSo() {
        signInGr()
        configFetched()
        KoinContextHandler.get().get<EtsyRepository>().tryInit()
        val etsy = Robolectric.buildActivity(EtsyIntegrationActivity::class.java).setup().get()
        addEtsyShop(etsy, "buyer", "buyer-secret")
        // Waits for any toast, then checks that it is the message for an account with no single
        // shop.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(etsy.getString(R.string.etsy_no_single_shop), ShadowToast.getTextOfLatestToast())
    }
}
