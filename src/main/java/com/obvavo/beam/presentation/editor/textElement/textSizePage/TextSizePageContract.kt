/*
 * Defines how the text size page's view and presenter talk: the presenter pushes a size for the
 * view to show, and the view reports each picked size and the end of a pick.
 */
package com.obvavo.beam.presentation.editor.textElement.textSizePage

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface TextSizePageContract {
    interface View : MvpView<Presenter> {
        fun setTextSize(size: Int)
    }

    interface Presenter : DisposableRegistrants, MvpPresenter<View> {
        fun onSizePick(size: Int)

        fun onStopPick()
    }
}
