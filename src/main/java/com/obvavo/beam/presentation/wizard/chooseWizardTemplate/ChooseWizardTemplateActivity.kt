/*
 * Shows the template-picking screen and lets the user switch between one and two columns from the
 * action bar. A menu tap goes to the presenter's toggleLayout, which later sets twoColumnLayout;
 * the setter then rebuilds the menu.
 */
package com.obvavo.beam.presentation.wizard.chooseWizardTemplate

import android.view.Menu
import android.view.MenuItem
import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseActivity
import org.koin.android.ext.android.inject

class ChooseWizardTemplateActivity : BaseActivity<ChooseWizardTemplateContract.View, ChooseWizardTemplateContract.Presenter>(),
	ChooseWizardTemplateContract.View {

	override val presenter: ChooseWizardTemplateContract.Presenter by inject()
	override val layoutId = R.layout.activity_choose_wizard_template

	override var twoColumnLayout = false
		set(value) {
			field = value
			// Rebuilding the menu reruns onCreateOptionsMenu, so the icon follows the new value.
			invalidateOptionsMenu()
		}

	override fun onViewBound() {
		setupActionBar(R.string.pick_design)
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.change_layout_menu, menu)
		// The icon shows the layout a tap switches to: with two columns it offers the one-column
		// icon.
		menu.findItem(R.id.changeLayout).setIcon(if (twoColumnLayout) R.drawable.ic_1_column else R.drawable.ic_2_column)
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.changeLayout -> {
				presenter.toggleLayout()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}
}
