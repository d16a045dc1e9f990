/*
 * Pairs the text-edit view, which owns the editable text and the edit title, with a presenter that
 * handles Done.
 */
package com.obvavo.beam.presentation.wizard.textEdit

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface WizardTextEditContract {

    interface View : MvpView<Presenter> {

        var text: String

        fun showEditTitle()
    }

    interface Presenter : MvpPresenter<View> {

        fun doneClick()
    }

}
