package com.obvavo.beam.presentation.create

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.presentation.create.chooseSource.CreateChooseSourceActivity
import com.obvavo.beam.presentation.create.grProductsList.GrProductListActivity
import com.obvavo.beam.presentation.create.grShopsList.GrShopsListActivity
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import replacement.ReplacementServer
import java.time.Duration

/** The GR product sources of Create, against the replacement server (stubs/replacement). */
@RunWith(RobolectricTestRunner::class)
class GrProductSourcesTest {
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

    /** Idles the main looper while the server's answers come back on OkHttp's threads. */
    private fun idleUntil(done: () -> Boolean) {
        repeat(100) { if (done()) return; Thread.sleep(30); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    /** The GR customer with autofunnels and a shop signs in as LoginGrActivity does. */
    private fun signInGr() {
        var done = false
        KoinContextHandler.get().get<AuthenticationRepository>().performLoginByGr("anna@shop.example", "anna-secret").subscribe { done = true }
        idleUntil { done }
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun RecyclerView.texts(id: Int): List<String> {
        measure(0, 0); layout(0, 0, 1080, 5000)
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** Main asks the server about the user's subscription; its Create button opens the sources. */
    private fun openCreate(): CreateChooseSourceActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { KoinContextHandler.get().get<SubscriptionRepository>().hasAutofunnels().blockingGet() }
        main.findViewById<View>(R.id.create)!!.performClick()
        return next(main, CreateChooseSourceActivity::class.java).also { idleUntil { it.findViewById<RecyclerView>(R.id.sourceList)!!.texts(R.id.sourceTitle).size > 1 } }
    }

    private fun RecyclerView.click(id: Int, text: String) {
        (0 until childCount).map { getChildAt(it) }.first { row -> row.findViewById<TextView>(id)?.text?.toString() == text }.performClick()
    }

    @Test
    fun createOffersTheGrSourcesToAGrCustomerWithAutofunnels() {
        signInGr()
        val create = openCreate()
        assertEquals(listOf(R.string.start_from_scratch, R.string.getresponse_auto_funnel, R.string.start_from_gr_products, R.string.start_from_etsy_products)
            .map(create::getString), create.findViewById<RecyclerView>(R.id.sourceList)!!.texts(R.id.sourceTitle))
    }

    @Test
    fun shopProductsComeInTwoPages() {
        signInGr()
        val create = openCreate()
        create.findViewById<RecyclerView>(R.id.sourceList)!!.apply { texts(R.id.sourceTitle) }.click(R.id.sourceTitle, create.getString(R.string.start_from_gr_products))
        val shops = next(create, GrShopsListActivity::class.java)
        val shopList = shops.findViewById<RecyclerView>(R.id.productsSourceView)!!
        idleUntil { shopList.texts(R.id.name).isNotEmpty() }
        shopList.getChildAt(0).findViewById<View>(R.id.item)!!.performClick()
        val products = next(shops, GrProductListActivity::class.java)
        val productList = products.findViewById<RecyclerView>(R.id.productsList)!!
        // the first page's layout asks for the next page, the last one
        idleUntil { productList.texts(R.id.nameView).size == 6 }
        assertEquals(setOf("Lavender soap", "Beeswax candle", "Stoneware mug", "Linen towel", "Bamboo brush", "Bath oil"),
            productList.texts(R.id.nameView).toSet())
    }
}
