/*
 * Declares the MVP pair for the page that lists animations for a Beam. The presenter receives the
 * Beam through loadBeam. It drives the view with AnimationListItem rows, a loader, a premium badge
 * flag and a column count, and can finish it.
 */
package com.obvavo.beam.presentation.chooseAlternativeTemplate.chooseAlternativeTemplatePage

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.bodymovin.models.Animation
import io.reactivex.Single

interface ChooseAlternativeTemplatePageContract {
    interface View : MvpView<ChooseAlternativeTemplatePageContract.Presenter> {
        fun showItems(items: List<AnimationListItem>)
        fun finish()
        fun showLoader()
        var showPremiumBadge: Boolean
        var columnCount: Int
    }

    interface Presenter : DisposableRegistrants, MvpPresenter<ChooseAlternativeTemplatePageContract.View> {
        fun loadBeam(beam: Beam)
        /**
         * Takes both the Animation being replaced and the Template chosen in its place.
         */
        fun onTemplateClick(replacedAnimation: Animation, template: Template)
        fun onUserTemplateClick()
        /**
         * Returns an RxJava Single, so callers subscribe to get the template's Animation with the
         * user's data applied.
         */
        fun replaceUserDataOnTemplate(template: Template): Single<Animation>
    }
}
