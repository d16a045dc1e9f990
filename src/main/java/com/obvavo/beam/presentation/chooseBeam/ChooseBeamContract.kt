/*
 * Defines the MVP pair for the beam-choosing screen: the view reports tab, menu and dialog events,
 * and the presenter answers by driving the loader, the category tabs and the business-type prompt.
 */
package com.obvavo.beam.presentation.chooseBeam

import com.obvavo.beam.models.database.Category
import com.obvavo.beam.models.database.CategoryType
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface ChooseBeamContract {
    interface View : MvpView<Presenter> {
        var twoColumnLayout: Boolean

        fun showLoader()
        fun showCategories(items: List<Category>, selectedCategoryType: CategoryType?, selectedKey: String?)
        fun displayAskForBusinessTypeDialog()
    }

    interface Presenter : MvpPresenter<View> {
        fun toggleLayout()
        /**
         * tabName is the tab's title lowercased, as the fragment sends it.
         */
        fun onItemSelect(tabName: String)
        fun openSearch()
        fun onOpenBusinessTypeClicked()
        fun onCancelOpenBusinessTypeClicked()
    }
}
