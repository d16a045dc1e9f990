/*
 * Supplies the base color page with a text-specific presenter, which Koin resolves lazily when the
 * presenter property is first read.
 */
package com.obvavo.beam.presentation.editor.textElement.textColorPage

import com.obvavo.beam.presentation.editor.baseColorPage.BaseColorPageFragment
import org.koin.android.ext.android.inject

class TextColorPageFragment : BaseColorPageFragment() {

    private val presenterLazy: Lazy<TextColorPagePresenter> = inject()

    override val presenter: TextColorPagePresenter get() = presenterLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
