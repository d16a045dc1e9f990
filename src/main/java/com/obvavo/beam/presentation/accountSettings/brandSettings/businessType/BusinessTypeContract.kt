/*
 * Contract between the business-type screen and its presenter. The view renders items and resets
 * the description field. The presenter exposes the current selection and text, which the view
 * reads and writes directly from its text watcher.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.businessType

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.repositories.database.BusinessType

interface BusinessTypeContract {

    interface View : MvpView<Presenter> {
        fun showItems(settings: List<Any>)
        fun unFocusDescription()
    }

    interface Presenter : MvpPresenter<View> {
        var currentBusinessType: BusinessType
        var currentDescription: String
        fun onBusinessTypeSelected(data: BusinessTypeData)
        fun selectOtherBusinessType()
        fun saveDescription()
    }
}
