/*
 * Shows the text of one element in a single EditText and lets the user change it. The presenter
 * comes from Koin and drives the screen: it fills the field through setText and reads it back
 * through getText. The Done menu item hands control to the presenter, which saves the text and
 * closes the screen.
 */
package com.obvavo.beam.presentation.editor.textElement.textEdit

import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseActivity
import org.koin.android.ext.android.inject

class TextEditActivity : BaseActivity<TextEditContract.View, TextEditContract.Presenter>(), TextEditContract.View {
    /**
     * Koin creates the presenter the first time it is read, not when the activity is built.
     */
    private val presenterLazy: Lazy<TextEditContract.Presenter> = inject()

    override val presenter: TextEditContract.Presenter
        get() = presenterLazy.value

    override val layoutId = R.layout.activity_text_edit

    override fun getText(): String {
        val editText = findViewById<EditText>(R.id.editText)
        return editText.text.toString()
    }

    override fun setText(value: String) {
        val editText = findViewById<EditText>(R.id.editText)
        editText.setText(value)
    }

    override fun onViewBound() {
        setupActionBar(R.string.edit_text)
        // post runs selectAll later, after this method returns.
        findViewById<EditText>(R.id.editText).post { this.findViewById<EditText>(R.id.editText).selectAll() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done_menu, menu)
        return true
    }

    /**
     * Done returns true so the tap counts as handled. Other items, such as the up button, go to
     * the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.doneItem -> {
            presenter.doneClick(); true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
