/*
 * Supplies the base color page with a shape-specific presenter, which Koin resolves lazily on
 * first access instead of at fragment construction.
 */
package com.obvavo.beam.presentation.editor.shapeElement.shapeColorPage

import com.obvavo.beam.presentation.editor.baseColorPage.BaseColorPageFragment
import org.koin.android.ext.android.inject

class ShapeColorPageFragment : BaseColorPageFragment() {

    private val presenterLazy: Lazy<ShapeColorPagePresenter> = inject()

    override val presenter: ShapeColorPagePresenter get() = presenterLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
