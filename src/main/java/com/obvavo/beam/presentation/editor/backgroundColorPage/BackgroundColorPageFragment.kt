/*
 * Background color page built on the shared color page fragment, with its background-specific
 * presenter injected through Koin; onDestroyView only calls the base class.
 */
package com.obvavo.beam.presentation.editor.backgroundColorPage

import com.obvavo.beam.presentation.editor.baseColorPage.BaseColorPageFragment

import org.koin.android.ext.android.inject

class BackgroundColorPageFragment :
    BaseColorPageFragment() {

    override val presenter by inject<BackgroundColorPagePresenter>()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
