/*
 * Plugs the Unsplash error text, search hint and presenter into the shared image search screen,
 * which reads them through the three overridden properties.
 */
package com.obvavo.beam.presentation.editor.imageElement.unsplash.search

import com.obvavo.beam.R
import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImageSearchActivity
import org.koin.android.ext.android.inject

class UnsplashSearchActivity : BaseImageSearchActivity() {

    private val errorTextRes = R.string.unsplash_error
    private val searchHintRes = R.string.search_unsplash

    /**
     * Koin resolves the presenter on the first read of presenter, not when the activity is built.
     */
    private val presenterLazy: Lazy<UnsplashSearchPresenter> = inject()

    override val errorText: Int
        get() = errorTextRes

    override val searchHint: Int
        get() = searchHintRes

    override val presenter: UnsplashSearchPresenter
        get() = presenterLazy.value
}
