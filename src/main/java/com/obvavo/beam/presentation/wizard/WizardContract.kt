/*
 * Sets the two-way contract for the wizard screen: the presenter drives the view through display
 * commands, and the view reports taps and back presses.
 */
package com.obvavo.beam.presentation.wizard

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import java.io.File

interface WizardContract {

    interface View : MvpView<Presenter> {
        fun showLeaveDialog()
        fun showItems(items: List<WizardItem>)
        fun showContinueButton(show: Boolean)
        fun displaySettingsDialog()
        /**
         * This lets the presenter close the screen; in an Activity, the inherited finish meets it.
         */
        fun finish()
        fun updateContinueButton(templatesCount: Int)
        fun showLoader()
        fun hideLoader()
    }

    interface Presenter : MvpPresenter<View> {
        fun onBackPressed()
        fun textEditClicked(text: String)
        fun textRemoveClicked(text: String)
        fun imageRemoveClicked(image: File)
        fun onAddTextClicked()
        fun onAddImageClicked()
        fun onContinueClicked()
    }
}
