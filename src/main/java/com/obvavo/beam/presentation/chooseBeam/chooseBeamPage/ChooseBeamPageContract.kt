/*
 * Contract between a template page and its presenter. The view exposes a column count, a
 * premium-badge flag, item display and a loader. The presenter handles template clicks and filter
 * clearing, and takes disposable registrations.
 */
package com.obvavo.beam.presentation.chooseBeam.chooseBeamPage

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface ChooseBeamPageContract {

    interface View: MvpView<Presenter> {

        var columnCount: Int

        var showPremiumBadge: Boolean

        fun showItems(items: List<Template>)

        fun showLoader()
    }

    interface Presenter: DisposableRegistrants, MvpPresenter<View> {

        fun onTemplateClick(template: Template)

        fun clearFilter()

    }

}
