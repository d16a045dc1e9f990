/*
 * Contract for the font variant page: the view can show a family title and its variant list or
 * reload its rows, while the presenter takes variant taps and answers which variant is current.
 */
package com.obvavo.beam.presentation.editor.textElement.textFontVariantPageFragment

import com.obvavo.beam.models.fonts.FontFamily
import com.obvavo.beam.models.fonts.FontVariant
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface TextFontVariantPageContract {

    interface View : MvpView<Presenter> {
        fun showFonts(fonts: List<FontVariant>)
        fun reload()
        fun showTitle(fontFamily: FontFamily)
    }

    interface Presenter : MvpPresenter<View> {
        fun onFontVariantSelect(font: FontVariant)
        fun isCurrentFont(font: FontVariant): Boolean
    }

}
