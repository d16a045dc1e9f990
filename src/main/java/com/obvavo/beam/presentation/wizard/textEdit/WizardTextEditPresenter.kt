/*
 * Holds the text being edited, taken from the launch extras under KEY_TEXT. On Done it either
 * replaces that text in the wizard repository or adds the view's text as a new one, then closes
 * the screen.
 */
package com.obvavo.beam.presentation.wizard.textEdit

import android.os.Bundle
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.templates.WizardRepository

class WizardTextEditPresenter(
        private val wizardRepository: WizardRepository
) : BasePresenter<WizardTextEditContract.View>(), WizardTextEditContract.Presenter {

    /**
     * Null means add mode; it is set only when the extras carry a text.
     */
    private var editedText: String? = null

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        extras?.getString(KEY_TEXT)?.let {
            editedText = it
            view.text = it
            view.showEditTitle()
        }
    }

    override fun doneClick() {
        editedText?.let {
            wizardRepository.editText(it, view.text)
        } ?: wizardRepository.addToTexts(view.text)
        view.activity.finish()
    }

    companion object {

        const val KEY_TEXT = "key_text"
    }
}
