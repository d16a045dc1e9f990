/*
 * Pairs a view that shows source items with a presenter that reacts to a tapped item. Each side is
 * typed against the other through MvpView and MvpPresenter.
 */
package com.obvavo.beam.presentation.create.chooseSource

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface CreateChooseSourceContract {
    interface View : MvpView<CreateChooseSourceContract.Presenter> {
        fun showItems(items: List<CreateSourceItem>)
    }

    interface Presenter : MvpPresenter<CreateChooseSourceContract.View> {
        fun onItemClick(item: CreateSourceItem)
    }
}
