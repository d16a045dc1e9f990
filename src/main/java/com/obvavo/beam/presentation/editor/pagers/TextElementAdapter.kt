/*
 * Builds the text editor's tabs: Color, Font and Size always, plus a Products tab at the end when
 * showProducts is set. Titles and fragments are parallel lists indexed by position, so both must
 * grow together.
 */
package com.obvavo.beam.presentation.editor.pagers

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obvavo.beam.R
import com.obvavo.beam.presentation.editor.products.ProductsPageFragment
import com.obvavo.beam.presentation.editor.textElement.textColorPage.TextColorPageFragment
import com.obvavo.beam.presentation.editor.textElement.textFontPage.TextFontPageFragment
import com.obvavo.beam.presentation.editor.textElement.textSizePage.TextSizePageFragment
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.tools.HasId

class TextElementAdapter(
    private val context: Context,
    private val showProducts: Boolean,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm), HasId {

    private var titles = listOf(
        R.string.color,
        R.string.font,
        R.string.size
    )

    /**
     * Created once per adapter; getItem returns these instances rather than new ones.
     */
    private var fragments = listOf<Fragment>(
        TextColorPageFragment(),
        TextFontPageFragment(),
        TextSizePageFragment()
    )

    /**
     * Products is appended last, which makes it position 3 of 4 pages, and it logs under
     * EDITOR_TEXT.
     */
    init {
        if (showProducts) {
            titles = titles.plus(R.string.products)
            fragments = fragments.plus(ProductsPageFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("key_event_type", EventType.EDITOR_TEXT)
                }
            })
        }
    }

    /**
     * The id ends in "true" or "false" from showProducts, so the flag becomes part of the id.
     */
    override fun getId(): String {
        return "${super.getId()}$showProducts"
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): String {
        return context.getString(titles[position])
    }
}
