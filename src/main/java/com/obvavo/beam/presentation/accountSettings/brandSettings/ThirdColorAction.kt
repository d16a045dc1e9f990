/*
 * Colors the third swatch from the third string when there are at least three colors; otherwise
 * the view keeps its current color, because its item is hidden.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings

import android.graphics.Color

import com.obvavo.beam.view.ColorView

import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class ThirdColorAction(private val list: BrandColorsList) : IViewInjector.Action<ColorView> {
    override fun action(view: ColorView) {
        applyColor(view)
    }

    private fun applyColor(view: ColorView) {
        if (list.colors.size > 2) {
            view.color = Color.parseColor(list.colors[2])
        }
    }
}
