/*
 * Shows the bundled font families as a list on a bottom-sheet page, drawing each family's name in
 * that family's own default typeface and highlighting the family the presenter reports as current.
 * The presenter pushes the families through showFonts, which fills the adapter and scrolls to the
 * current family. Row taps go back to the presenter, which may call openTextVariantPage to add the
 * variant page to the editor's bottom sheet. reload rebinds every visible row so that the
 * highlight and tick are worked out again.
 */
package com.obvavo.beam.presentation.editor.textElement.textFontPage

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.gone
import com.obvavo.beam.models.fonts.FontFamily
import com.obvavo.beam.models.fonts.defaultVariant
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.presentation.editor.textElement.textFontVariantPageFragment.TextFontVariantPageFragment
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.fragment_text_font_page.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject

class TextFontPageFragment : BaseFragment<TextFontPageContract.View, TextFontPageContract.Presenter>(), TextFontPageContract.View {

    override val presenter by inject<TextFontPageContract.Presenter>()
    override val layoutId = R.layout.fragment_text_font_page

    private val adapter = SlimAdapter.create()

    override fun onViewBound() {
        fontList.run {
            layoutManager = LinearLayoutManager(activity)
            bottomSheet = activity!!.findViewById<ConstraintLayout>(R.id.bottomSheet)
            addItemDecoration(HorizontalDividerItemDecoration.Builder(this@TextFontPageFragment.context)
                    .colorResId(R.color.platinum)
                    .sizeResId(R.dimen.divider)
                    .build()
            )
        }

        adapter.run {
            // Each row replaces underscores in the family name with spaces, so "Open_Sans" shows
            // as "Open Sans". It also builds a Typeface from the default variant's asset path
            // every time the row is bound. The tick is shown only for the current family. The
            // divider and the more-fonts icon are hidden when a family has one variant or none, so
            // the variant page can only be opened for families with at least two variants.
            register<FontFamily>(R.layout.item_text_font) { font, injector: IViewInjector<*> ->
                injector
                        .with<TextView>(R.id.name) { view ->
                            view.text = font.name.replace("_", " ")
                            view.typeface = Typeface.createFromAsset(context!!.assets, font.variants.defaultVariant().path)
                            view.setTextColor(context!!.getColor(if (presenter.isCurrentFont(font)) R.color.ultraMarineBlue else android.R.color.black))
                        }
                        .gone(R.id.tick, !presenter.isCurrentFont(font))
                        .gone(R.id.verticalDivider, font.variants.size <= 1)
                        .gone(R.id.moreFontsIcon, font.variants.size <= 1)
                        .clicked(R.id.fontItem) {
                            presenter.onFontFamilyClick(font)
                        }
                        .clicked(R.id.moreFontsIcon) {
                            presenter.onFontVariantClick(font)
                        }
            }

            // Data items that are not a FontFamily are bound to the "more fonts" row, and its tap
            // goes to the presenter.
            register<Any>(R.layout.item_more_font) { data, injector ->
                injector.clicked(R.id.moreFonts) {
                    presenter.onMoreFontClicked()
                }
            }
        }.attachTo(fontList)
    }

    override fun showFonts(fonts: List<FontFamily>) {
        adapter.updateData(fonts)
        // The loop does not break, so if several families count as current, the list ends up
        // scrolled to the last of them.
        for ((index, font) in fonts.withIndex()) {
            if (presenter.isCurrentFont(font)) {
                fontList.layoutManager?.scrollToPosition(index)
            }
        }
    }

    override fun reload() {
        adapter.notifyDataSetChanged()
    }

    /**
     * This cast throws if the fragment is hosted by any activity other than EditorActivity. The
     * family is passed to the variant page as a Parcelable under the key "font".
     */
    override fun openTextVariantPage(font: FontFamily) {
        (activity as EditorActivity).addBottomSheetPage(TextFontVariantPageFragment().apply {
            arguments = Bundle().apply {
                putParcelable("font", font)
            }
        })
    }
}
