/*
 * Declares the view/presenter contract for the brand settings screen, plus the BrandSettings
 * snapshot that the presenter assembles from its repository streams before turning it into screen
 * rows.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings

import com.obvavo.beam.models.database.Badge
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.repositories.database.BusinessType
import com.obvavo.beam.repositories.etsy.EtsyRepository

interface BrandSettingsContract {
    interface View : MvpView<Presenter> {
        /**
         * Items are a mixed list of row values such as a Badge, a Boolean flag or a String, so the
         * view must pick how to render each one by its runtime type.
         */
        fun showItems(items: List<Any>)
        fun showLoader()
        fun hideLoader()
    }

    interface Presenter : MvpPresenter<View> {
        fun onEtsyClick()
        fun badgesClicked()
        fun brandColorsClicked()
        fun businessTypeClicked()
        fun toggleDescriptionEnabled(enabled: Boolean)
        fun updateDescription(description: String)
    }

    /**
     * Holds one latest value from each combined source, and a new instance is built each time any
     * source emits.
     */
    data class BrandSettings(
        val badge: Badge,
        val etsyAccount: EtsyRepository.EtsyAccount,
        val isEnabled: Boolean,
        val description: String,
        val brandColors: BrandColorsList,
        val currentBusinessType: BusinessType,
        val currentBusinessTypeDescription: String
    )
}
