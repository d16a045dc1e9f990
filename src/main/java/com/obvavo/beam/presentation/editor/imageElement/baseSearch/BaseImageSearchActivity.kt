package com.obvavo.beam.presentation.editor.imageElement.baseSearch

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glideLoad
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.tools.SimpleTextWatcher
import kotlinx.android.synthetic.main.activity_image_search.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector

abstract class BaseImageSearchActivity :
    BaseActivity<BaseImageSearchContract.View, BaseImageSearchContract.Presenter>(), BaseImageSearchContract.View {

    @get:StringRes
    abstract val errorText: Int
    @get:StringRes
    abstract val searchHint: Int

    override val layoutId: Int = R.layout.activity_image_search

    private val photosAdapter = SlimAdapter.create()
    private val suggestionsAdapter = SlimAdapter.create()

    override fun onViewBound() {
        setupActionBar()
        searchView.setHint(searchHint)
        errorTextView.setText(errorText)
        photosList.layoutManager = GridLayoutManager(this, 3)
        suggestionsList.layoutManager = LinearLayoutManager(this)
        photosAdapter.register<BaseImage>(R.layout.item_image) { photo, injector: IViewInjector<*> ->
            injector.glideLoad(R.id.image, photo.thumbUrl, R.drawable.ic_placeholder_image) { centerCrop() }
                .clicked(R.id.image) { presenter.onPhotoClick(photo) }
        }.attachTo(photosList)
        suggestionsAdapter.register<String>(R.layout.item_suggestion) { text, injector: IViewInjector<*> ->
            injector.text(R.id.text, text)
                .clicked(R.id.item) {
                    searchView.setText(text)
                    search()
                }
        }.attachTo(suggestionsList)
        // Suggestions are shown only while the search field has focus.
        searchView.setOnFocusChangeListener { _, hasFocus ->
            suggestionsList.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }
        searchView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                search()
                true
            } else false
        }
        searchView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                presenter.onSearchTextChanged(text.toString())
            }
        })
        retry.setOnClickListener { search() }
    }

    private fun search() {
        photosList.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(searchView.windowToken, 0)
        presenter.onSearch(searchView.text.toString())
    }

    private fun showOnly(view: View) {
        listOf(photosList, progressBar, errorView).forEach {
            it.visibility = if (it == view) View.VISIBLE else View.GONE
        }
    }

    override fun showPhotos(photo: List<BaseImage>) {
        photosAdapter.updateData(photo)
        showOnly(photosList)
    }

    override fun showError() = showOnly(errorView)

    override fun showProgress() = showOnly(progressBar)

    override fun setSearch(text: String) {
        searchView.setText(text)
        searchView.setSelection(text.length)
    }

    override fun showSuggestions(suggestions: List<String>) {
        suggestionsAdapter.updateData(suggestions)
    }
}
