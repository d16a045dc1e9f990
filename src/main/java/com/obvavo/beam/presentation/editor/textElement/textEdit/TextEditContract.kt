/*
 * Defines what the text edit screen and its presenter can ask of each other: reading, writing and
 * closing on one side, and the Done action on the other.
 */
package com.obvavo.beam.presentation.editor.textElement.textEdit

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface TextEditContract {
    interface View : MvpView<Presenter> {
        fun getText(): String
        fun setText(value: String)
        fun finish()
    }

    interface Presenter : MvpPresenter<View> {
        fun doneClick()
    }
}
