/*
 * Defines the MVP pair for the content-type screen: the view shows text for an action type, and
 * the presenter handles image and video taps.
 */
package com.obvavo.beam.presentation.chooseContentType

import com.obvavo.beam.models.local.ActionType
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface ChooseContentTypeContract {

    interface View : MvpView<Presenter> {

        fun showText(actionType: ActionType)
    }

    interface Presenter : MvpPresenter<View> {

        fun onImageClick()

        fun onVideoClick()
    }
}
