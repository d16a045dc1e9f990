/*
 * Screen for entering or editing one text. It exposes its edit field as the view's text property
 * and disables and dims a Done menu item while that text is blank. Done taps go to an injected
 * presenter, which decides whether to add or replace the text.
 */
package com.obvavo.beam.presentation.wizard.textEdit

import android.view.Menu
import android.view.MenuItem
import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.tools.SimpleTextWatcher
import kotlinx.android.synthetic.main.activity_text_edit.*
import org.koin.android.ext.android.inject

class WizardTextEditActivity : BaseActivity<WizardTextEditContract.View, WizardTextEditContract.Presenter>(),
    WizardTextEditContract.View {

    override val layoutId = R.layout.activity_text_edit

    override var text: String
        get() = editText.text.toString()
        set(value) {
            editText.setText(value)
        }

    override val presenter by inject<WizardTextEditContract.Presenter>()

    var doneButton: MenuItem? = null

    override fun onViewBound() {
        setupActionBar(R.string.add_text)

        // Posted so it runs after the current setup pass, so the whole preset text is selected and
        // typing replaces it.
        editText.post { editText.selectAll() }

        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                updateDoneButton()
            }
        })
    }

    override fun showEditTitle() {
        title = getString(R.string.edit_text)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done_menu, menu)
        // Kept so each text change can toggle the item; it stays null until the menu is inflated,
        // and the safe calls skip any update made before then.
        doneButton = menu.findItem(R.id.doneItem)
        updateDoneButton()
        return true
    }

    // Done is only available for non-blank text; the icon is dimmed otherwise
    private fun updateDoneButton() {
        val enabled = text.isNotBlank()
        doneButton?.isEnabled = enabled
        doneButton?.icon?.alpha = if (enabled) 255 else 90
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.doneItem -> {
                presenter.doneClick()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
