/*
 * Settings screen that lists business types as radio rows, followed by one free-text description
 * row, and forwards taps and typing to the presenter. The presenter replies through showItems with
 * a full new list, which the adapter diffs against the old one. Typing a new description while a
 * type other than OTHER is selected asks the presenter to switch to OTHER. Pressing back saves the
 * description before the screen closes.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.businessType

import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.attachDefaultHorizontalDivider
import com.obvavo.beam.extensions.hideKeyboard
import com.obvavo.beam.extensions.maxLength
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.repositories.database.BusinessType
import com.obvavo.beam.tools.SimpleStableIdAdapter
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.android.synthetic.main.activity_nested_settings.*
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject

class BusinessTypeActivity : BaseActivity<BusinessTypeContract.View, BusinessTypeContract.Presenter>(),
    BusinessTypeContract.View {

    override val presenter: BusinessTypeContract.Presenter by inject()
    override val layoutId = R.layout.activity_nested_settings

    private val adapter = SimpleStableIdAdapter()

    override fun onViewBound() {
        setupActionBar(R.string.business_type)

        nestedSettingsList.layoutManager = LinearLayoutManager(this)
        nestedSettingsList.itemAnimator = null
        // A divider is drawn under a row only when the item after it is a String.
        nestedSettingsList.attachDefaultHorizontalDivider({ position: Int, _: RecyclerView ->
            adapter.getItem(position + 1) is String
        })

        // Each radio row shows the type's translation and its checked state. A tap on either the
        // checkbox or the whole container sends that row's data to the presenter.
        adapter.register<BusinessTypeData>(R.layout.item_settings_radio_button) { data, injector ->
            injector
                .text(R.id.reasonText, data.businessType.translation)
                .checked(R.id.reasonCheckbox, data.isChecked)
                .clicked(R.id.reasonCheckbox) { presenter.onBusinessTypeSelected(data) }
                .clicked(R.id.container) { presenter.onBusinessTypeSelected(data) }
        }.register<Description>(R.layout.item_settings_edittext) { _, injector: IViewInjector<*> ->
            injector.with<TextInputLayout>(R.id.itemLabel) {
                it.hint = getString(R.string.additional_comments)
            }
                .with<TextInputEditText>(R.id.itemValue) { editTextView ->
                    editTextView.setText(presenter.currentDescription)
                    editTextView.maxLength(30)
                    editTextView.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {}

                        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                            // The old value is read before it is overwritten, so that only a real
                            // change of text counts as an edit.
                            val currentDescription = presenter.currentDescription
                            presenter.currentDescription = sequence.toString()
                            // Example: if the selected type is not OTHER and the text goes from ""
                            // to "a", the switch to OTHER is requested. If OTHER is already
                            // selected, only the cached text changes.
                            if (presenter.currentBusinessType != BusinessType.OTHER && currentDescription != presenter.currentDescription) {
                                // The switch is posted to the list's message queue, so it runs
                                // after this text callback has returned.
                                nestedSettingsList.post { presenter.selectOtherBusinessType() }
                            }
                        }
                    })
                }
        }.enableDiff()
            .attachTo(nestedSettingsList)
    }

    override fun unFocusDescription() {
        // The description row is always the last item, so rebinding it resets the field to the
        // presenter's current text, which onBusinessTypeSelected has just cleared.
        adapter.notifyItemChanged(adapter.data.lastIndex)
        hideKeyboard(true)
    }

    override fun showItems(settings: List<Any>) {
        adapter.updateData(settings)
    }

    override fun onBackPressed() {
        // Saving happens before super, while the presenter is still bound.
        presenter.saveDescription()
        super.onBackPressed()
    }
}
