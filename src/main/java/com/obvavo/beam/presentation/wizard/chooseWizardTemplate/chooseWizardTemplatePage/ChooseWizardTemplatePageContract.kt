/*
 * Defines one page of templates. The view lists templates with a column count and premium badges.
 * The presenter builds each template's animation and handles taps.
 */
package com.obvavo.beam.presentation.wizard.chooseWizardTemplate.chooseWizardTemplatePage

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.bodymovin.models.Animation
import io.reactivex.Single

interface ChooseWizardTemplatePageContract {
	interface View: MvpView<Presenter> {
		var columnCount: Int
		var showPremiumBadge: Boolean
		fun showItems(items: List<Template>)
		fun showLoader()
		fun finish()
	}

	interface Presenter: DisposableRegistrants, MvpPresenter<View> {
		/**
		 * Gives the animation for a template after user data is put into it.
		 */
		fun replaceUserDataOnTemplate(item: Template): Single<Animation>
		fun onTemplateClick(animation: Animation, item: Template)
	}
}
