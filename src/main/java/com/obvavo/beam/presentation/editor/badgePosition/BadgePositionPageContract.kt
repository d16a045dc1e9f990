/*
 * Defines the MVP pair for the badge position page: the presenter takes the chosen corner, and the
 * view can mark one position as selected or block its buttons.
 */
package com.obvavo.beam.presentation.editor.badgePosition

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.repositories.templates.BadgePosition

interface BadgePositionPageContract {
	interface View : MvpView<Presenter> {

		fun selectPosition(position: BadgePosition)

		fun blockButtons(block: Boolean)
	}

	interface Presenter : MvpPresenter<View> {
		fun changePosition(position: BadgePosition)
	}
}
