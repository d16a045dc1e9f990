/*
 * MVP contract for one page of product templates. The view shows a loader or a template list,
 * exposes its column count and premium-badge flag, and can close its screen. The presenter turns a
 * template into a playable Animation, handles template clicks, clears the filter, and holds
 * disposables.
 */
package com.obvavo.beam.presentation.create.chooseProductTemplate.chooseProductTemplatePage

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.bodymovin.models.Animation
import io.reactivex.Single

interface ChooseProductTemplatePageContract {

    interface View : MvpView<Presenter> {
        var columnCount: Int
        var showPremiumBadge: Boolean
        fun showLoader()
        fun showItems(items: List<Template>)
        fun finish()
    }

    interface Presenter : MvpPresenter<View>, DisposableRegistrants {
        fun onTemplateClick(animation: Animation, template: Template)
        fun releaseIgnoreTemplateClick()
        /**
         * The fragment passes the template's index in the adapter's current data as offset; this
         * is -1 if the template is absent.
         */
        fun replaceUserDataOnTemplate(template: Template, offset: Int): Single<Animation>
        fun clearFilter()
    }

}
