/*
 * Declares the screen's MVP pair: the presenter pushes the Beam and the column flag into the view,
 * and the view reports menu taps back through toggleLayout.
 */
package com.obvavo.beam.presentation.chooseAlternativeTemplate

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface ChooseAlternativeTemplateContract {
    interface View : MvpView<ChooseAlternativeTemplateContract.Presenter> {
        fun loadBeam(beam: Beam)
        var twoColumnLayout: Boolean
    }

    interface Presenter : DisposableRegistrants, MvpPresenter<ChooseAlternativeTemplateContract.View> {
        fun toggleLayout()
    }
}
