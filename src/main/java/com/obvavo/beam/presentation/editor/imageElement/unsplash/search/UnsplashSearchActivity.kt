package com.obvavo.beam.presentation.editor.imageElement.unsplash.search

import com.obvavo.beam.R
import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImageSearchActivity
import org.koin.android.ext.android.inject

class UnsplashSearchActivity : BaseImageSearchActivity() {

    /**
     * Resource ids are handed to the base class through the overrides below.
     */
    private val errorTextRes = R.string.unsplash_error
    private val searchHintRes = R.string.search_unsplash

    /**
     * Koin resolves the presenter on the first getPresenter call, and every later call returns
     * that same instance.
     */
    private val presenterLazy: Lazy<UnsplashSearchPresenter> = inject()

    override fun getErrorText(): Int {
        return errorTextRes
    }

    override fun getSearchHint(): Int {
        return searchHintRes
    }

    override fun getPresenter(): UnsplashSearchPresenter {
        return presenterLazy.value
    }
}
