/*
 * Lists the variants of one font family, each row drawn in its own typeface. The presenter pushes
 * the title and the variants; every row bind asks presenter.isCurrentFont for colour and tick, and
 * a tap returns to onFontVariantSelect. showFonts scrolls through the layout manager set up in
 * onViewBound.
 */
package com.obvavo.beam.presentation.editor.textElement.textFontVariantPageFragment

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.models.fonts.FontFamily
import com.obvavo.beam.models.fonts.FontVariant
import com.obvavo.beam.models.fonts.defaultVariant
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.editor.EditorActivity
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.fragment_text_font_variant_page.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject

class TextFontVariantPageFragment : BaseFragment<TextFontVariantPageContract.View, TextFontVariantPageContract.Presenter>(),
        TextFontVariantPageContract.View {

    override val presenter: TextFontVariantPageContract.Presenter by inject()
    override val layoutId: Int? = R.layout.fragment_text_font_variant_page

    private val adapter = SlimAdapter.create()

    override fun onViewBound() {

        fontList.layoutManager = LinearLayoutManager(activity)
        // Looks the bottom sheet up in the hosting activity, so activity must be attached here.
        fontList.bottomSheet = activity!!.findViewById<ConstraintLayout>(R.id.bottomSheet)
        fontList.addItemDecoration(HorizontalDividerItemDecoration.Builder(context).colorResId(R.color.platinum).sizeResId(R.dimen.divider).build())

        // Row binder: the name is shown in the variant's own typeface, blue with a tick when
        // current, otherwise black without one; the divider and pro badge are hidden on every row,
        // and tapping fontItem selects the variant.
        adapter.register<FontVariant>(R.layout.item_text_font) { fontVariant, injector: IViewInjector<*> ->
            injector
                    .with<TextView>(R.id.name) {
                        it.text = fontVariant.displayName()
                        it.typeface = Typeface.createFromAsset(context!!.assets, fontVariant.path)
                        it.setTextColor(context!!.getColor(if (presenter.isCurrentFont(fontVariant)) R.color.ultraMarineBlue else android.R.color.black))
                    }
                    .visibility(R.id.tick, if (presenter.isCurrentFont(fontVariant)) View.VISIBLE else View.GONE)
                    .visibility(R.id.verticalDivider, View.GONE)
                    .visibility(R.id.pro, View.GONE)
                    .clicked(R.id.fontItem) { presenter.onFontVariantSelect(fontVariant)}
        }.attachTo(fontList)

        // Back requires the host to be EditorActivity; any other host makes the cast throw.
        back.setOnClickListener { (activity as EditorActivity).onBackPressed() }

    }

    override fun showTitle(fontFamily: FontFamily) {
        // Underscores become spaces, so my_font shows as my font.
        title.text = fontFamily.name.replace("_", " ")
        title.typeface = Typeface.createFromAsset(context!!.assets, fontFamily.variants.defaultVariant().path)
    }

    override fun showFonts(fonts: List<FontVariant>) {
        adapter.updateData(fonts)
        // Scrolls to each current match in turn, so with several matches the last stays in view;
        // with none, the position is unchanged.
        for ((index, font) in fonts.withIndex()){
            if (presenter.isCurrentFont(font)){
                fontList.layoutManager?.scrollToPosition(index)
            }
        }
    }

    override fun reload() {
        // Rebinds every row with the same data, recomputing colours and ticks through
        // isCurrentFont.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
