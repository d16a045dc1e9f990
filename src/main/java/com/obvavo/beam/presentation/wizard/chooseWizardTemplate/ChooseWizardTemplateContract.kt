/*
 * Defines both sides of the template-picking screen: the presenter flips the layout setting, and
 * the view receives the resulting column mode.
 */
package com.obvavo.beam.presentation.wizard.chooseWizardTemplate

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface ChooseWizardTemplateContract {
	interface View : MvpView<Presenter> {
		var twoColumnLayout: Boolean
	}

	interface Presenter : DisposableRegistrants, MvpPresenter<View> {
		fun toggleLayout()
	}
}
