/*
 * Renders a page of templates, each in a PlayerView. For each bound item, the presenter builds an
 * animation and the view loads it. Only then is a click listener installed that passes the
 * animation and template back to the presenter.
 */
package com.obvavo.beam.presentation.wizard.chooseWizardTemplate.chooseWizardTemplatePage

import com.obvavo.beam.R
import com.obvavo.beam.extensions.bind
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.players.PlayerView
import com.obvavo.beam.presentation.base.AnimationPageFragment
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject

class ChooseWizardTemplatePageFragment: AnimationPageFragment<Template, ChooseWizardTemplatePageContract.View, ChooseWizardTemplatePageContract.Presenter>(),
	ChooseWizardTemplatePageContract.View {

	override val presenter: ChooseWizardTemplatePageContract.Presenter by inject()
	override val itemLayoutRes = R.layout.item_template

	override fun prepareAdapter(adapter: SlimAdapter) {
		adapter.register<Template>(itemLayoutRes, SlimInjector { data, injector: IViewInjector<*> ->
			injector
					.with<PlayerView>(R.id.player, { view ->
						// Clicks do nothing until the animation has been loaded
						view.setOnClickListener { }
						// The last argument is true only in single-column mode.
						view.setBeamSize(data.width, data.height, columnCount == 1)
						presenter.replaceUserDataOnTemplate(data)
								.flatMap { animation -> view.loadAnimation(animation).toSingleDefault(animation) }
								.subscribe({ animation -> view.setOnClickListener { presenter.onTemplateClick(animation, data) } }, { error -> handleErrorAndShowToast(error) })
								.bind(view)
								.register(presenter)
					})
					.showBadgeIfNeeded(data.premium)
		})
	}

	override fun finish() {
		activity.finish()
	}
}
