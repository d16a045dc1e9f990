/*
 * Runs the subscription upgrade screen: a three-page swipeable carousel with a page indicator, two
 * selectable plan cards, and buttons whose clicks are all passed to the injected presenter. The
 * presenter drives the screen back through the View methods. It reorders the carousel by purchase
 * reason, fills in store prices with a computed yearly saving and trial length, toggles the loader
 * and closes the screen. Back, the toolbar home button and the go-back button each call
 * presenter.cancel instead of closing the screen themselves. The dismiss and closeAfterBuy paths
 * both end through the finish override.
 */
package com.obvavo.beam.presentation.buySubscription

import android.app.Activity
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.moveRight
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.repositories.AvailableSubscriptions
import kotlinx.android.synthetic.main.activity_buy_subscription.*
import net.idik.lib.slimadapter.SlimAdapter
import org.joda.time.Period
import org.koin.android.ext.android.inject
import java.math.BigDecimal
import java.math.MathContext
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.roundToInt

class BuySubscriptionActivity : BaseActivity<BuySubscriptionContract.View, BuySubscriptionContract.Presenter>(), BuySubscriptionContract.View {

    override val presenter by inject<BuySubscriptionContract.Presenter>()
    override val layoutId = R.layout.activity_buy_subscription

    /**
     * One adapter per screen: onViewBound registers the row injector and attaches it, and
     * updateItems later replaces its data.
     */
    private val slimAdapter = SlimAdapter.create();

    companion object {
        /**
         * The shift values in updateItems assume this order and a size of three.
         */
        private val carouselItems = listOf(
            CarouselItem("UNLIMITED ACCESS", R.drawable.buy_bg_1, R.string.buyTitle1, R.string.buyOption1_1, R.string.buyOption2_1),
            CarouselItem("SAVE TO PHONE", R.drawable.buy_bg_2, R.string.buyTitle2, R.string.buyOption1_2, R.string.buyOption2_2),
            CarouselItem("CUSTOM BRANDING", R.drawable.buy_bg_3, R.string.buyTitle3, R.string.buyOption1_3, R.string.buyOption2_3))
    }

    override fun onViewBound() {
        setupActionBar(R.string.upgrade)
        buyButton.setOnClickListener { presenter.openChoosePlan() }
        goBack.setOnClickListener { presenter.cancel() }

        slimAdapter.register(R.layout.item_image_carousel, CarouselItemInjector)
            .attachTo(buyCarousel)
            .updateData(carouselItems)

        // Set once from the static list and not changed when updateItems replaces the data.
        pageIndicatorView.setCount(carouselItems.size);
        buyCarousel.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll callback, so the indicator follows the carousel while it
                // moves, not only after it settles.
                pageIndicatorView.setSelection(buyCarousel.getActualCurrentPosition());
            }
        })

        // The two card listeners mirror each other. Each checks its own box, clears the other,
        // gives its card a white background at elevation 4 and flattens the other, then stores the
        // period on the presenter; the activity keeps no field of its own for the choice.
        yearlyContainer.setOnClickListener {
            yearlyCheckbox.isChecked = true
            monthlyCheckbox.isChecked = false

            monthlyContainer.setCardBackgroundColor(Color.TRANSPARENT)
            monthlyContainer.cardElevation = 0f

            yearlyContainer.setCardBackgroundColor(Color.WHITE)
            yearlyContainer.cardElevation = 4f

            presenter.selectedSubscriptionPeriod = SubscriptionPeriod.YEARLY
        }

        monthlyContainer.setOnClickListener {
            monthlyCheckbox.isChecked = true
            yearlyCheckbox.isChecked = false

            yearlyContainer.setCardBackgroundColor(Color.TRANSPARENT)
            yearlyContainer.cardElevation = 0f

            monthlyContainer.setCardBackgroundColor(Color.WHITE)
            monthlyContainer.cardElevation = 4f

            presenter.selectedSubscriptionPeriod = SubscriptionPeriod.MONTHLY
        }

        terms.setOnClickListener { presenter.onTermsClick() }
        privacyPolicy.setOnClickListener { presenter.onPrivacyPolicyClick() }
    }

    override fun updateItems(buyProReason: BuyProReason) {
        // Rotate the carousel so the item matching the reason comes first
        val first = when (buyProReason) {
            BuyProReason.SAVE_BEAM -> 2
            BuyProReason.BRAND_COLORS, BuyProReason.CHANGE_BADGE -> 1
            else -> 0
        }

        slimAdapter.updateData(carouselItems.moveRight(first))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // After asking the presenter to cancel, home still falls through to super.
        if (item.itemId == android.R.id.home) {
            presenter.cancel()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // super is not called, so pressing back alone does not end the screen; closing is left to
        // the presenter.
        presenter.cancel()
    }

    override fun dismiss() {
        finish()
    }

    override fun finish() {
        super.finish()

        // Runs after super.finish on both the dismiss and closeAfterBuy paths.
        startActivityIfStackEmpty(MainActivity::class.java)
    }

    override fun closeAfterBuy() {
        // The result has to be set before finish for the caller to receive RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showLoader() {
        loaderView.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loaderView.visibility = View.GONE
    }

    override fun updateSubscriptions(subscriptions: AvailableSubscriptions) {
        yearlyPrice.text = subscriptions.yearly.price
        monthlyPrice.text = subscriptions.monthly.price

        // Both prices are formatted with the monthly plan's currency code, capped at two fraction
        // digits.
        val currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
            maximumFractionDigits = 2
            currency = Currency.getInstance(subscriptions.monthly.priceCurrencyCode)
        }

        // Store amounts are in micros, so dividing by 1,000,000 gives currency units: 4,990,000
        // becomes 4.99. DECIMAL32 keeps seven significant digits.
        val monthlyPriceConverted = BigDecimal
            .valueOf(subscriptions.monthly.priceAmountMicros)
            .divide(BigDecimal.valueOf(1000000), MathContext.DECIMAL32)

        val yearlyPriceConverted = BigDecimal
            .valueOf(subscriptions.yearly.priceAmountMicros)
            .divide(BigDecimal.valueOf(1000000), MathContext.DECIMAL32)

        // Stays in micros so it can be compared with the monthly micros. For example, a yearly
        // 60,000,000 divided by 12 gives 5,000,000; against a monthly 10,000,000 that is 0.5, so
        // the saving is 100 − 50 = 50 percent.
        val monthlyYearlyPriceConverted = BigDecimal
            .valueOf(subscriptions.yearly.priceAmountMicros)
            .divide(BigDecimal.valueOf(12), MathContext.DECIMAL32)

        // Percentage saved by paying yearly instead of twelve monthly payments
        val yearlyDiscount = (monthlyYearlyPriceConverted
            .divide(BigDecimal.valueOf(subscriptions.monthly.priceAmountMicros), MathContext.DECIMAL32)
            .toDouble() * 100)
            .let { 100 - it }

        // freeTrialPeriod is parsed as an ISO-8601 period such as P7D, and only its days field is
        // shown, so P7D puts 7 on the button.
        val period = Period.parse(subscriptions.monthly.freeTrialPeriod)
        buyButton.text = getString(R.string.start__trial, period.days.toString())

        val monthlyPriceText = currencyFormat.format(monthlyPriceConverted)
        // Replaces the raw store text set at the top with the locally formatted amount.
        monthlyPrice.text = monthlyPriceText

        val yearlyPriceText = currencyFormat.format(yearlyPriceConverted)
        yearlyPrice.text = yearlyPriceText
        // The percentage is rounded to a whole number, so a 16.67 percent saving shows as 17.
        yearlySave.text = getString(R.string.save_percent, yearlyDiscount.roundToInt().toString())
    }
}
