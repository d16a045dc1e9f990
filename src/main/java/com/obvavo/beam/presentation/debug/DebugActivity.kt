/*
 * Builds the debug screen as a list whose rows are the item objects the presenter sends through
 * setData. onViewBound maps each item class to a row layout and a binder, then attaches the
 * adapter to the list. Checkbox toggles and button taps go back to the presenter, identified only
 * by the item's text.
 */
package com.obvavo.beam.presentation.debug

import android.widget.CheckBox
import com.obvavo.beam.R
import com.obvavo.beam.extensions.attachDefaultHorizontalDivider
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.tools.SimpleStableIdAdapter
import kotlinx.android.synthetic.main.activity_nested_settings.*
import net.idik.lib.slimadapter.SlimAdapter
import org.koin.android.ext.android.inject

class DebugActivity : BaseActivity<DebugContract.View, DebugContract.Presenter>(), DebugContract.View {

    override val presenter: DebugContract.Presenter by inject()
    override val layoutId = R.layout.activity_nested_settings

    /**
     * Created with the activity so setData can update it whenever the presenter delivers items.
     */
    private val adapter = SlimAdapter.create(SimpleStableIdAdapter::class.java)

    override fun onViewBound() {
        setupActionBar(R.string.debug)

        nestedSettingsList.attachDefaultHorizontalDivider(adapter, *arrayOf(DebugContract.Title::class))
        // In the checkbox binder, the checked state is set before the listener, so binding a row
        // does not report a change. enableDiff lets updateData compare the old and new lists, and
        // data class equality decides which rows changed.
        adapter
            .register<DebugContract.Checkbox>(R.layout.item_settings_checkbox) { checkbox, injector ->
                injector.checked(R.id.checkbox, checkbox.checked)
                    .text(R.id.checkbox, checkbox.text)
                    .with<CheckBox>(R.id.checkbox) { view ->
                        (view as CheckBox).setOnCheckedChangeListener { _ , isChecked ->
                            presenter.checkboxChanged(checkbox.text, isChecked)
                        }
                    }
            }
            .register<DebugContract.Title>(R.layout.item_settings_title, TitleInjector)
            .register<DebugContract.Button>(R.layout.item_settings_button) { button, injector ->
                injector.text(R.id.title, button.text)
                    .clicked(R.id.title) {
                        // Buttons are told apart by their text alone, so two buttons with the same
                        // label call the presenter identically.
                        presenter.buttonClick(button.text)
                    }
            }
            .register<DebugContract.Text>(R.layout.item_settings_text, TextInjector)
            .register<DebugContract.Version>(R.layout.item_settings_text) { _, injector ->
                injector.text(R.id.title, getString(R.string.jenkins_job_name) + ", " + getString(R.string.jenkins_build_number))
            }
            .enableDiff()
            .attachTo(nestedSettingsList)
    }

    /**
     * Replaces the whole list, in whatever order the presenter gives.
     */
    override fun setData(settingsItems: List<Any>) {
        adapter.updateData(settingsItems)
    }
}
