/*
 * Keeps the brand color list in user settings in step with the screen by streaming the stored
 * colors to the view and rewriting the list on each add or remove. A change reads the current list
 * once, transforms it and saves it, and the saved list then reaches the view through the same
 * stream.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.brandColors

import android.os.Bundle

import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.database.UserSettingsRepository

class BrandColorsPresenter(
    private val analyticsRepository: AnalyticsRepository,
    private val userSettingsRepository: UserSettingsRepository
) : BaseAnalyticsPresenter<BrandColorsContract.View>(analyticsRepository, ScreenName.BRAND_COLORS), BrandColorsContract.Presenter {

    // opens the picker only for the first emitted list, if it is empty
    var openPickerOnEmpty = true

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)

        userSettingsRepository.observeBrandColors()
            .subscribe({ colors ->
                view.showItems(colors)
                if (colors.isEmpty() && openPickerOnEmpty) view.openPicker()
                // Cleared after the first list whatever it holds, so removing the last color later
                // shows an empty grid instead of reopening the picker.
                openPickerOnEmpty = false
            }, view::handleErrorAndShowToast).register(this)
    }

    override fun onColorRemoveClicked(hexColor: String) {
        analyticsRepository.logEvent(EventType.REMOVE_BRAND_COLOR)
        applyColorChange(false) { it.filter { it != hexColor } }
    }

    override fun onAddColorClick() {
        analyticsRepository.logEvent(EventType.ADD_BRAND_COLOR)
        view.openPicker()
    }

    override fun onColorCreated(hexColor: String) {
        // The new color goes first and any earlier copy is dropped, so adding #222 to [#111, #222]
        // saves [#222, #111].
        applyColorChange(true) { listOf(hexColor) + it.filter { it != hexColor } }
    }

    private fun applyColorChange(logAdded: Boolean, function: (List<String>) -> List<String>) {
        // firstOrError takes a single snapshot of the current list; a stream that completes
        // without emitting goes to the alert handler instead.
        userSettingsRepository.observeBrandColors()
            .firstOrError()
            .map(function)
            .subscribe({
                userSettingsRepository.updateColors(it)
                if (logAdded)
                    analyticsRepository.logEvent(EventType.ADDED_BRAND_COLOR)
            }, view::handleErrorAndShowAlert).register(this)
    }

}
