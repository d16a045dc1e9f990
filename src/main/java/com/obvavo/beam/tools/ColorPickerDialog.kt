/*
 * Shows a dialog that keeps an HSL colour wheel, a tinted swatch and a hex text field in step, and
 * passes the chosen colour to onColorPicked only on the positive button. The listeners share two
 * captured locals: selectedColor, the current choice, and ignoreChange, which marks text written
 * by the picker.
 */
package com.obvavo.beam.tools

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.toHexColorString
import com.madrapps.pikolo.HSLColorPicker
import com.madrapps.pikolo.listeners.SimpleColorSelectionListener

object ColorPickerDialog {

    fun show(activity: Activity, color: Int, onColorPicked: (Int) -> Unit) {

        var selectedColor = color
        // Set while the picker writes into the text field, so the text watcher does not feed the colour back
        var ignoreChange = false

        // Only the positive button calls this, so cancelling reports nothing.
        fun MaterialDialog.positiveClicked() {
            onColorPicked.invoke(selectedColor)
        }

        val customViewInflated = activity.layoutInflater.inflate(R.layout.custom_color_picker_view, null)
        val colorPicker = customViewInflated.findViewById<HSLColorPicker>(R.id.colorPicker)
        val selectedColorView: ImageView = customViewInflated.findViewById(R.id.selectedColorView)
        val selectedColorValue: EditText = customViewInflated.findViewById(R.id.selectedColorValue)
        colorPicker.setColor(color)
        // MULTIPLY tints the swatch with the colour, and each colour change reapplies it.
        selectedColorView.background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        selectedColorValue.setText(color.toHexColorString())
        selectedColorValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (!ignoreChange) {
                    // matches needs the whole text to fit, so only six hex digits with an optional
                    // '#' pass, and partial input is ignored.
                    if (s.toString().matches("^#?[0-9A-Fa-f]{6}".toRegex())) {
                        // Stray '#' are dropped and one is prefixed, so both "FF0000" and
                        // "#FF0000" parse to the same opaque colour.
                        val newColor = Color.parseColor("#" + s.toString().replace("#", ""))
                        colorPicker.setColor(newColor)
                        selectedColorView.background.setColorFilter(newColor, PorterDuff.Mode.MULTIPLY)
                        selectedColor = newColor
                    }
                }
                // Reset after each edit, so the picker's flag covers only its own update.
                ignoreChange = false
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val originalSequence = s.toString()
                // Normalises to one leading '#' plus uppercase digits, e.g. "ff0000" becomes
                // "#FF0000".
                val correctedSequence = "#" + originalSequence.replace("#", "").toUpperCase()
                if (originalSequence != correctedSequence) {
                    // The cursor goes after the inserted text, one further if a '#' is added:
                    // typing the last digit of "ff000" gives 5 + 1 + 1 = 7, the end of "#FF0000".
                    var newCursorPosition = start + count
                    if (!originalSequence.contains("#")) {
                        newCursorPosition++
                    }
                    newCursorPosition = newCursorPosition.coerceAtMost(correctedSequence.length)
                    newCursorPosition = newCursorPosition.coerceAtLeast(1)
                    // The nested watcher call sees normalised text and changes nothing, which ends
                    // the recursion.
                    selectedColorValue.setText(correctedSequence)
                    Selection.setSelection(selectedColorValue.text as Spannable, newCursorPosition)
                }
            }
        })
        colorPicker.setColorSelectionListener(object : SimpleColorSelectionListener() {
            override fun onColorSelected(color: Int) {
                if (selectedColor != color) {
                    ignoreChange = true
                    selectedColor = color
                    selectedColorView.background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
                    selectedColorValue.setText(color.toHexColorString())
                }
            }
        })
        MaterialDialog(activity).show {
            customView(view = customViewInflated, noVerticalPadding = true)
            title(R.string.custom_color)
            positiveButton(R.string.use) { positiveClicked() }
            negativeButton(R.string.cancel)
        }
    }
}
