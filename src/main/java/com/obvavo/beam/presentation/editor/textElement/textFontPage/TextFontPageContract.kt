/*
 * Sets out the font picker page. The presenter gives the view a list of font families, tells it
 * which one is current, and handles taps on a family, on a variant or on "more fonts". The view
 * can reload itself or open a family's variant page.
 */
package com.obvavo.beam.presentation.editor.textElement.textFontPage

import com.obvavo.beam.models.fonts.FontFamily
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface TextFontPageContract {
    interface View : MvpView<Presenter> {
        fun showFonts(fonts: List<FontFamily>)
        fun reload()
        fun openTextVariantPage(font: FontFamily)
    }

    interface Presenter : MvpPresenter<View> {
        fun onFontVariantClick(font: FontFamily)
        fun onMoreFontClicked()
        fun isCurrentFont(font: FontFamily): Boolean
        fun onFontFamilyClick(font: FontFamily)
    }
}
