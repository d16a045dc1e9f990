/*
 * Colors the first brand-color swatch from the first string in the list using Color.parseColor, so
 * the list must hold at least one color string that Color.parseColor accepts.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings

import android.graphics.Color

import com.obvavo.beam.view.ColorView

import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class FirstColorAction(private val list: BrandColorsList) : IViewInjector.Action<ColorView> {
    override fun action(view: ColorView) {
        applyColor(view)
    }

    private fun applyColor(view: ColorView) {
        view.color = Color.parseColor(list.colors[0])
    }
}
