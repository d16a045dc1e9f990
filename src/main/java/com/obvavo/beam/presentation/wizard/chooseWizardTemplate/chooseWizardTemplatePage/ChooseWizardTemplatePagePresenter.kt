/*
 * Shows the wizard's matching templates and opens the editor for the one the user picks. bind
 * merges three repository streams into a TemplateData, so the list is redrawn whenever the
 * templates, premium status or column setting change. A template click runs the badge step and
 * then prepares the editing state, and only after both does the editor launch. Subscriptions are
 * registered with the presenter through register(this).
 */
package com.obvavo.beam.presentation.wizard.chooseWizardTemplate.chooseWizardTemplatePage

import android.content.Intent
import android.os.Bundle
import com.obvavo.beam.extensions.actionAfterDelay
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationBadgeRepository
import com.obvavo.beam.repositories.templates.WizardRepository
import com.obvavo.bodymovin.models.Animation
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables

class ChooseWizardTemplatePagePresenter(private val subscriptionRepository: SubscriptionRepository,
                                        private val wizardRepository: WizardRepository,
                                        private val activeAnimationRepository: ActiveAnimationRepository,
                                        private val animationBadgeRepository: AnimationBadgeRepository,
                                        private val localSettingsRepository: LocalSettingsRepository
)
	: BasePresenter<ChooseWizardTemplatePageContract.View>(), ChooseWizardTemplatePageContract.Presenter {

	override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
		// combineLatest emits nothing until all three sources have emitted once, and after that it
		// emits again on any single change.
		Observables.combineLatest(
				wizardRepository.getMatchingTemplates(),
				subscriptionRepository.observePremiumUser(),
				localSettingsRepository.observeTwoColumnLayout(),
				::TemplateData)
				.actionAfterDelay { view.showLoader() }
				.subscribe(
						{
							// The premium badge is shown only to users who are not premium.
							view.showPremiumBadge = !it.premium
							view.columnCount = if (it.twoColumn) 2 else 1
							// sortedBy is stable, so templates with equal editableTextsCount keep
							// the repository's order; counts 3, 1, 1 render as 1, 1, 3.
							view.showItems(it.templates.sortedBy { template -> template.editableTextsCount }) } ,
						view::handleErrorAndShowToast)
				.register(this)
	}

	/**
	 * The editor opens only after the badge step and the state preparation both complete; if
	 * either fails, a toast is shown instead.
	 */
	override fun onTemplateClick(animation: Animation, template: Template) {
		animationBadgeRepository.addBadgeAtStartIfNeeded(animation)
				.flatMapCompletable { activeAnimationRepository.prepareNewState(template, animation, ProductsSourceInfo.EMPTY) }
				.subscribe(
						{ view.activity.startActivity(Intent(view.activity, EditorActivity::class.java).apply { putExtra("beamKey", template) }) },
						view::handleErrorAndShowToast)
				.register(this)
	}

	/**
	 * Returns the repository's Single directly, with no view interaction and no registration here.
	 */
	override fun replaceUserDataOnTemplate(template: Template): Single<Animation> = wizardRepository.mergeUserContentIntoTemplate(template)


	/**
	 * ::TemplateData is the combiner, and it takes the three latest values by position, so the
	 * field order must match the source order in bind.
	 */
	data class TemplateData(val templates: List<Template>, val premium: Boolean, val twoColumn: Boolean)

}
