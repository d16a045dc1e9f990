/*
 * Holds shared image-search presenter logic, while subclasses supply lastSearch, suggestion
 * loading and the search itself. Text edits flow into a BehaviorSubject. That stream is throttled
 * on the main thread, de-duplicated and turned into a suggestion request, and each new request
 * disposes the previous one. Submitting a query waits on the network check, then shows progress,
 * stores the query, runs the search and logs an analytics event when results arrive. Subscriptions
 * are created in bind and registered with the presenter.
 */
package com.obvavo.beam.presentation.editor.imageElement.baseSearch

import android.os.Bundle

import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.tools.throttleFirstSample

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

abstract class BaseImageSearchPresenter(
        private val networkStateRepository: NetworkStateRepository,
        private val analyticsRepository: AnalyticsRepository,
        private val resultsEventType: EventType,
        screenName: ScreenName
) : BaseAnalyticsPresenter<BaseImageSearchContract.View>(analyticsRepository, screenName),
        BaseImageSearchContract.Presenter {

    abstract var lastSearch: String
    /**
     * Starts as an empty string, so the stream has a value before any typing happens.
     */
    private val searchTextSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    private var extras: Bundle? = null
    /**
     * Starts already disposed, so the first loadSuggestions can dispose it without a null check.
     */
    private var suggestionsDisposable: Disposable = Disposables.disposed()


    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        this.extras = extras
        observeSearchText(extras)
        // An empty lastSearch leaves the view's search field untouched.
        if (lastSearch.isNotEmpty()) view.setSearch(lastSearch)
        // Emitting the restored query makes suggestions load for it rather than for empty text.
        searchTextSubject.onNext(lastSearch)
    }

    private fun observeSearchText(extras: Bundle?) {
        // The 250 ms window limits how often suggestions are requested. distinctUntilChanged then
        // skips repeated text.
        searchTextSubject.throttleFirstSample(250, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe { loadSuggestions(extras, it) }
                .register(this)
    }

    private fun loadSuggestions(extras: Bundle?, searchText: String) {
        // Disposing first stops a slower earlier response from overwriting suggestions for newer
        // text.
        suggestionsDisposable.dispose()
        suggestionsDisposable = getSuggestions(extras, searchText)
                .subscribe(view::showSuggestions, view::handleErrorSilently)
                .register(this)
    }

    abstract fun getSuggestions(extras: Bundle?, searchText: String): Single<List<String>>

    override fun onSearch(text: String) {
        // search(text) is called while this chain is built, but its Single is only subscribed once
        // this check completes. An error from either step reaches the second handler.
        networkStateRepository.requireNetworkConnectedOrError()
                .doOnComplete {
                    view.showProgress()
                    // The query is stored before results arrive, so a failed search still becomes
                    // the remembered text.
                    lastSearch = text
                }
                .andThen(search(text))
                .subscribe({
                    analyticsRepository.logEvent(resultsEventType)
                    view.showPhotos(it)
                }, {
                    view.showError()
                    view.handleErrorSilently(it)
                })
                .register(this)
    }

    abstract fun search(text: String): Single<List<BaseImage>>

    /**
     * Every edit is pushed unfiltered; throttling and de-duplication happen in observeSearchText.
     */
    override fun onSearchTextChanged(text: String) = searchTextSubject.onNext(text)
}
