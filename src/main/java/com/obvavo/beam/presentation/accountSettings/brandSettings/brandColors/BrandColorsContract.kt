/*
 * Pairs the brand colors screen with its presenter: the view renders color lists and opens the
 * picker, and the presenter handles removals, add taps and picked colors.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.brandColors

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface BrandColorsContract {
    interface View : MvpView<Presenter> {
        fun showItems(settings: List<Any>)
        fun openPicker()
    }

    interface Presenter : MvpPresenter<View> {
        fun onColorRemoveClicked(hexColor: String)
        fun onColorCreated(hexColor: String)
        fun onAddColorClick()
    }
}
