/*
 * Plugs an Etsy-specific presenter and Etsy error and hint strings into the shared image search
 * screen.
 */
package com.obvavo.beam.presentation.editor.imageElement.etsy.search

import com.obvavo.beam.R
import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImageSearchActivity
import org.koin.android.ext.android.inject

class EtsySearchActivity : BaseImageSearchActivity() {

    /**
     * Koin resolves the presenter lazily, on the first read of presenter.
     */
    private val presenterLazy: Lazy<EtsySearchPresenter> = inject()
    override val presenter: EtsySearchPresenter
        get() = presenterLazy.value

    override val errorText: Int = R.string.etsy_error
    override val searchHint: Int = R.string.search_etsy

}
