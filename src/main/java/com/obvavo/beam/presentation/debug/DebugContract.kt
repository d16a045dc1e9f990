/*
 * Declares the view and presenter contract for the debug screen, plus the plain data items the
 * presenter sends the view to render as rows.
 */
package com.obvavo.beam.presentation.debug

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface DebugContract {

    interface Presenter : MvpPresenter<View>, DisposableRegistrants {
        fun checkboxChanged(
            text: String,
            checked: Boolean
        )

        fun buttonClick(text: String)
    }

    interface View : MvpView<Presenter> {
        fun setData(settingsItems: List<Any>)
        /**
         * Lets the presenter close the screen; an Activity's own finish meets this signature.
         */
        fun finish()
    }

    data class Title(
        val text: String
    ) : Item

    data class Checkbox(
        val text: String,
        val checked: Boolean
    ) : Item

    data class Text(
        val text: String
    ) : Item

    data class Button(
        val text: String
    ) : Item

    /**
     * Its text comes from string resources in the activity, so this Int alone decides equality
     * between Version items.
     */
    data class Version(
        val intForHashCode: Int
    ) : Item
}
