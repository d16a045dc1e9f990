// Stand-in for pikolo (not served): colour selection callbacks of HSLColorPicker.
package com.madrapps.pikolo.listeners

interface OnColorSelectionListener {
    fun onColorSelected(color: Int)
}

open class SimpleColorSelectionListener : OnColorSelectionListener {
    override fun onColorSelected(color: Int) {}
}
