/*
 * Colors the fourth swatch from the fourth string only when the list holds exactly four colors.
 * With more colors, the swatch turns white and sits beside the overflow count.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings

import android.graphics.Color

import com.obvavo.beam.view.ColorView

import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class FourthColorAction(private val list: BrandColorsList) : IViewInjector.Action<ColorView> {
    override fun action(view: ColorView) {
        applyColor(view)
    }

    private fun applyColor(view: ColorView) {
        view.color = if (list.colors.size == 4) Color.parseColor(list.colors[3]) else Color.WHITE
    }
}
