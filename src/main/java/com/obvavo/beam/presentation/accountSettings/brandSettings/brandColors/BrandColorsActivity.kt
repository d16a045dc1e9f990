/*
 * Shows the saved brand colors as a four-column grid of hex-labelled swatches followed by an add
 * tile, and forwards taps to the presenter. The presenter pushes lists through showItems and asks
 * for the color picker through openPicker, and the picked color goes back to it as a hex string.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.brandColors

import android.graphics.Color

import androidx.recyclerview.widget.GridLayoutManager

import com.obvavo.beam.R
import com.obvavo.beam.extensions.toHexColorString
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.tools.ColorPickerDialog
import com.obvavo.beam.tools.SimpleStableIdAdapter
import com.obvavo.beam.view.ColorView

import kotlinx.android.synthetic.main.activity_nested_settings.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector

import org.koin.android.ext.android.inject

class BrandColorsActivity : BaseActivity<BrandColorsContract.View, BrandColorsContract.Presenter>(), BrandColorsContract.View {

    override val presenter by inject<BrandColorsContract.Presenter>()

    override val layoutId: Int = R.layout.activity_nested_settings

    /**
     * Kept for the activity's lifetime so showItems can swap new data into the same adapter that
     * onViewBound attached.
     */
    private val adapter = SlimAdapter.create(SimpleStableIdAdapter::class.java)

    override fun onViewBound() {
        setupActionBar(R.string.brand_colors)

        nestedSettingsList.apply {
            layoutManager = GridLayoutManager(activity, 4)
        }

        adapter.apply {
            register<String>(R.layout.item_color_with_hex) { colorHex, injector ->
                bindColorItem(colorHex, injector)
            }
            // Catches the bare Any appended by showItems, since the String items already have
            // their own layout above.
            register<Any>(R.layout.item_custom_color) { _, injector ->
                injector.clicked(R.id.colorItem) { presenter.onAddColorClick() }
            }
        }.attachTo(nestedSettingsList)
    }

    private fun bindColorItem(colorHex: String, injector: IViewInjector<*>) {
        injector
            .text(R.id.colorName, colorHex.toUpperCase())
            .with<ColorView>(R.id.colorView) {
                // Color.parseColor throws on a string it cannot read, so every stored entry must
                // be a valid color string, such as the ones openPicker produces.
                it.color = Color.parseColor(colorHex)
            }
            .clicked(R.id.removeButton) { presenter.onColorRemoveClicked(colorHex) }
    }

    override fun showItems(settings: List<Any>) {
        // the extra trailing item is rendered as the "add color" tile
        adapter.updateData(settings + Any())
    }

    override fun openPicker() {
        ColorPickerDialog.show(activity, -1) { color ->
            presenter.onColorCreated(color.toHexColorString())
        }
    }

}
