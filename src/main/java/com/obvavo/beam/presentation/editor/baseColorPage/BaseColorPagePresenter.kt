/*
 * Builds the sectioned color list for an editor color page and sends color taps to hooks that
 * subclasses supply. bind combines brand colors, template colors, default colors and premium
 * status into one ColorsData per emission. Each emission either rebuilds the view's list or, right
 * after a selection that asked for it, only refreshes the view. Subclasses supply the current
 * color, the click action and the analytics event type. Brand color picks and the brand settings
 * screen pass through buyIfNeeded first, and all subscriptions are registered with the presenter.
 */
package com.obvavo.beam.presentation.editor.baseColorPage

import android.graphics.Color
import android.os.Bundle
import com.obvavo.beam.R
import com.obvavo.beam.extensions.perform
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.models.local.ReLoginReason
import com.obvavo.beam.presentation.accountSettings.brandSettings.brandColors.BrandColorsActivity
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.AnimationColorRepository
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables

abstract class BaseColorPagePresenter(private val colorRepository: AnimationColorRepository,
                                      private val userSettingsRepository: UserSettingsRepository,
                                      private val subscriptionRepository: SubscriptionRepository,
                                      private val authenticationRepository: AuthenticationRepository,
                                      private val analyticsRepository: AnalyticsRepository) :
        BasePresenter<BaseColorPageContract.View>(), BaseColorPageContract.Presenter {

    // When set, the next colors emission only refreshes the view instead of rebuilding the list
    private var pendingRefresh: Boolean = false
    private var isPremiumUser: Boolean = false

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {

        // combineLatest emits only once all four sources have emitted, then again whenever any of
        // them changes. A malformed brand color string makes Color.parseColor throw, which ends
        // the stream through the toast error handler.
        val colorsDisposable = Observables.combineLatest(
                userSettingsRepository.observeBrandColors().map { it.map(Color::parseColor) },
                colorRepository.observeColors(),
                colorRepository.getDefaultColors(),
                subscriptionRepository.observePremiumUser(),
                { brandColors, templateColors, defaults, premium -> ColorsData(brandColors, templateColors, defaults, premium) })
                .perform()
                .subscribe({

                    isPremiumUser = it.isPremiumUser

                    // A selection with pendingRefresh keeps the current list, so the change it
                    // causes only redraws the existing items.
                    if (!pendingRefresh) {
                        view.reload(buildColorList(it))
                    } else {
                        view.refreshColors()
                    }

                    // Cleared on every emission, so only the first emission after a selection
                    // skips the rebuild.
                    pendingRefresh = false
                }, view::handleErrorAndShowToast)

        // Ties the subscription to the presenter so it is disposed with it.
        register(colorsDisposable, this)
    }

    /**
     * Where brand colors go depends on premium status: above the basic colors for premium users,
     * below them otherwise, and replaced by the BrandColorsEmpty entry when there are none.
     * Entries are typed Any, mixing Title, ColorItem and marker objects, and the view tells them
     * apart.
     */
    private fun buildColorList(colorsData: ColorsData): MutableList<Any> {
        val colors = mutableListOf<Any>()

        colors.add(Title(R.string.used_in_design, ColorSection.TEMPLATE))
        colors.addAll(colorsData.templateColors.map { ColorItem(it, ColorSection.TEMPLATE) })
        colors.add(CustomColorAdd)
        colors.add(Divider)

        // Premium users with at least one brand color get that section directly under the template
        // colors.
        if (colorsData.brandColors.isNotEmpty() && colorsData.isPremiumUser) {
            colors.add(Title(R.string.brand_colors, ColorSection.BRAND_COLORS))
            colors.addAll(colorsData.brandColors.map { ColorItem(it, ColorSection.BRAND_COLORS) })

            colors.add(Divider)
        }

        colors.add(Title(R.string.basic_colors, ColorSection.BASIC))
        colors.addAll(colorsData.defaultColors.map { ColorItem(it, ColorSection.BASIC) })
        colors.add(Divider)

        // Runs only when the premium branch above was skipped or empty, so brand colors never
        // appear twice.
        if (colorsData.brandColors.isEmpty()) {
            colors.add(BrandColorsEmpty)
        } else if (!colorsData.isPremiumUser) {
            colors.add(Title(R.string.brand_colors, ColorSection.BRAND_COLORS))
            colors.addAll(colorsData.brandColors.map { ColorItem(it, ColorSection.BRAND_COLORS) })
        }

        colors.add(Divider)

        return colors
    }

    abstract fun afterColorClick(color: Int)

    /**
     * Current color of the edited element, used to open the picker and to mark the selected item.
     */
    abstract fun getColor(): Single<Int>

    abstract fun getAnalyticsType(): EventType

    /**
     * Opens the picker with the current color as its starting value.
     */
    override fun onCustomColorClick() {

        analyticsRepository.logEvent(EventType.EDITOR_COLOR, EventParameter.MORE_COLORS)

        getColor()
                .subscribe(view::openPicker)
                .apply { register(this, this@BaseColorPagePresenter) }
    }

    /**
     * Compares the full int, so two colors that differ only in alpha do not match.
     */
    override fun isCurrentColor(color: Int): Single<Boolean> {
        return getColor().map { it == color }
    }

    /**
     * A brand color is applied only after buyIfNeeded completes. If it fails, an alert is shown
     * and nothing is selected.
     */
    override fun onColorClick(colorItem: ColorItem, pendingRefresh: Boolean) {

        when (colorItem.section) {
            ColorSection.BRAND_COLORS ->
                subscriptionRepository
                        .buyIfNeeded(view.activity, BuyProReason.BRAND_COLORS)
                        .subscribe({ selectColor(pendingRefresh, colorItem) }, view::handleErrorAndShowAlert)
                        .apply { register(this, this@BaseColorPagePresenter) }

            else -> selectColor(pendingRefresh, colorItem)
        }
    }

    private fun selectColor(pendingRefresh: Boolean, colorItem: ColorItem) {

        // Set before afterColorClick so an emission triggered by the subclass's change already
        // sees the flag.
        this.pendingRefresh = pendingRefresh

        if (pendingRefresh) {
            // Logs the color as "#RRGGBB", dropping the alpha digits
            val value = "#%06x".format(colorItem.color and 0xFFFFFF)
            // For opaque red 0xFFFF0000, the logged value is "#ff0000".
            analyticsRepository.logEvent(EventType.EDITOR_COLOR, value)
        }

        afterColorClick(colorItem.color)
    }

    override fun onPageShow() {
        analyticsRepository.logEvent(getAnalyticsType(), EventParameter.COLOR)
    }

    override fun brandColorsManageClick() {
        openBrandSettings(EventType.MANAGE_BRAND_COLOR)
    }

    override fun brandColorsEmptyClick() {
        openBrandSettings(EventType.ADD_BRAND_COLOR)
    }

    /**
     * Runs the re-login for anonymous users, then the purchase check. If either step fails, an
     * alert is shown instead of logging the event and opening BrandColorsActivity.
     */
    private fun openBrandSettings(eventType: EventType) {

        authenticationRepository
                .reLoginIfAnonymous(view.activity, ReLoginReason.BRAND_SETTINGS)
                .flatMapCompletable { subscriptionRepository.buyIfNeeded(view.activity, BuyProReason.BRAND_COLORS) }
                .subscribe({
                    analyticsRepository.logEvent(eventType)
                    view.startActivity(BrandColorsActivity::class.java)
                }, view::handleErrorAndShowAlert)
                .apply { register(this, this@BaseColorPagePresenter) }
    }
}
