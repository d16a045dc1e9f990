/*
 * A TextWatcher whose three callbacks do nothing, so subclasses override only the ones they use.
 */
package com.obvavo.beam.tools

import android.text.Editable
import android.text.TextWatcher

open class SimpleTextWatcher: TextWatcher {
    override fun afterTextChanged(text: Editable) {
    }

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
    }

}
