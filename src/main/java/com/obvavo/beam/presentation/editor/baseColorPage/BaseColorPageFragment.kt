/*
 * Shows swatches, section titles, dividers and a brand colors prompt in a grid, and passes each
 * tap to the presenter. onViewBound must run before any data arrives, because it sets up the
 * five-column layout and registers one row layout per item type on the adapter. After that, the
 * presenter fills the list with reload and redraws it with refreshColors. It can also ask for the
 * picker with openPicker, and a color picked there comes back through onColorClick.
 */
package com.obvavo.beam.presentation.editor.baseColorPage

import android.graphics.Color

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.obvavo.beam.R
import com.obvavo.beam.extensions.bind
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.tools.ColorPickerDialog
import com.obvavo.beam.view.ColorView

import kotlinx.android.synthetic.main.page_colors_list.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector

abstract class BaseColorPageFragment : BaseFragment<BaseColorPageContract.View, BaseColorPageContract.Presenter>(),
	BaseColorPageContract.View {

	override val layoutId = R.layout.page_colors_list
	/**
	 * One adapter serves every item type, and the span lookup reads items from this same instance.
	 */
	private val adapter = SlimAdapter.create()

	override fun onViewBound() {
		customColors.layoutManager = GridLayoutManager(activity, COLORS_IN_ROW).apply {
			spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
				override fun getSpanSize(position: Int): Int {
					val item = adapter.getItem(position)
					// With COLORS_IN_ROW at 5, titles, dividers and the empty brand prompt span
					// all 5 columns, while each swatch takes 1, so five swatches fill a row.
					return if (item is Title || item is Divider || item is BrandColorsEmpty) {
						COLORS_IN_ROW
					} else {
						1
					}
				}
			}
		}

		// Looked up in the hosting activity rather than this fragment's layout, so that activity
		// layout must contain bottomSheet.
		colorsContainer.bottomSheet = activity.findViewById<ConstraintLayout>(R.id.bottomSheet)

		adapter
			.register<Title>(R.layout.item_editor_page_title) { title, injector -> bindTitle(title, injector) }
			.register(R.layout.item_editor_page_divider, DividerInjector.instance)
			.register<ColorItem>(R.layout.item_color) { color, injector -> bindColorItem(color, injector) }
			.register<CustomColorAdd>(R.layout.item_custom_color) { _, injector ->
				injector.clicked(R.id.colorItem) { onCustomColorClicked() }
			}
			.register<BrandColorsEmpty>(R.layout.item_settings_description_with_text_button) { _, injector ->
				injector.clicked(R.id.rightButton) {
					presenter.brandColorsEmptyClick()
				}
					.text(R.id.name, R.string.brand_colors)
					.text(R.id.description, R.string.add_your_brand_colors_and_design_faster)
					.text(R.id.rightButton, R.string.add)
			}
			.attachTo(customColors)
	}

	private fun bindTitle(title: Title, injector: IViewInjector<IViewInjector<*>>) {
		injector.text(R.id.title, title.title)
		// Only the brand colors title gets a Manage button with a click action; other titles set
		// that button's text to empty.
		when(title.section) {
			ColorSection.BRAND_COLORS -> {
				injector.text(R.id.rightButton, R.string.manage)
					.clicked(R.id.rightButton) { presenter.brandColorsManageClick() }
			}
			else -> injector.text(R.id.rightButton, "")
		}
	}

	private fun bindColorItem(item: ColorItem, injector: IViewInjector<IViewInjector<*>>) {
		injector.with<ColorView>(R.id.colorView) { colorView ->
			colorView.color = item.color
			// Only pure white swatches get a stroke.
			colorView.stroke = item.color == Color.WHITE
			// Each bind subscribes again; bind ties the subscription to the swatch view, and the
			// consumer enlarges the swatch when the presenter reports it as current.
			presenter.isCurrentColor(item.color)
				.subscribe(CurrentColorConsumer(colorView))
				.bind(colorView)
		}
			.clicked(R.id.colorItem) { presenter.onColorClick(item, true) }
	}

	private fun onCustomColorClicked() {
		presenter.onCustomColorClick()
	}

	override fun openPicker(color: Int) {
		// The picked color is wrapped as a TEMPLATE item and sent with notifyChange false, unlike
		// grid taps, which pass true.
		ColorPickerDialog.show(activity, color) { pickedColor ->
			presenter.onColorClick(ColorItem(pickedColor, ColorSection.TEMPLATE), false)
		}
	}

	override fun reload(items: List<Any>) {
		adapter.updateData(items)
	}

	override fun refreshColors() {
		// Rebinds every row with the same data, so each swatch asks isCurrentColor again and
		// updates its scale.
		adapter.notifyDataSetChanged()
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	companion object {
		const val COLORS_IN_ROW = 5
	}
}
