/*
 * Declares the template search MVP pair: the presenter takes typed text, submitted searches, focus
 * and template clicks. In response, the view displays matching templates, suggestions and a
 * premium-badge flag that the presenter can read and set.
 */
package com.obvavo.beam.presentation.searchBeam

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface SearchBeamContract {

    interface View : MvpView<Presenter> {
        fun showResults(results: List<Template>)
        fun showSuggestions(suggestions: List<Suggestion>)
        var showPremiumBadge: Boolean
    }

    interface Presenter : DisposableRegistrants, MvpPresenter<View> {
        fun onSearch(text: String)
        fun onTemplateClick(template: Template)
        fun onSearchViewFocus()
        fun onSearchTextChanged(text: String)
    }
}
