/*
 * Defines the two-way contract for the description screen: the presenter sets the text, loads and
 * toggles the bottom sheet, inserts content and finishes with a result, while the view reports
 * Done and add-content taps.
 */
package com.obvavo.beam.presentation.share.description

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface ShareDescriptionContract {

  interface View : MvpView<Presenter> {

    var description: String

    fun loadBottomSheet(hasFunnel: Boolean)

    fun addLink(link: String)

    fun addDescription(description: String)

    fun showBottomSheet()

    fun hideBottomSheet()

    fun finishWithResult(description: String)
  }

  interface Presenter : MvpPresenter<View> {

    fun doneClick()

    fun onAddContentClick()
  }
}
