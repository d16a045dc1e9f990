/*
 * Pairs a presenter that receives chosen template filters with a view that shows the selected
 * filter and can drop the all-formats option.
 */
package com.obvavo.beam.presentation.sizeFilter

import com.obvavo.beam.models.local.TemplateTypeFilter
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface SizeFilterContract {

    interface Presenter : MvpPresenter<View> {

        fun updateFilter(filter: TemplateTypeFilter)
    }

    interface View : MvpView<Presenter> {

        fun updateFilterValue(typeFilter: TemplateTypeFilter)

        fun hideAllFormatsFilter()
    }
}
