/*
 * Drives the template search screen. bind merges six repository streams into one SearchData
 * snapshot, caches it along with the derived user and popular suggestion lists, and redraws.
 * Suggestions are shown while the query is empty or being typed. onSearch stores the query and
 * filters the cached templates by hashtag name, keyword or text. Each search also saves the query
 * to a recent-search queue, which replaces the user suggestions, and logs it to analytics.
 */
package com.obvavo.beam.presentation.searchBeam

import android.content.Intent
import android.os.Bundle
import com.obvavo.beam.extensions.partitionBy
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.HashTag
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.database.BusinessType
import com.obvavo.beam.repositories.database.BusinessTypeRepository
import com.obvavo.beam.repositories.database.HashTagsRepository
import com.obvavo.beam.repositories.database.QueueRepository
import io.reactivex.rxkotlin.Observables

class SearchBeamPresenter(
        private val analyticsRepository: AnalyticsRepository,
        private val subscriptionRepository: SubscriptionRepository,
        private val hashTagsRepository: HashTagsRepository,
        private val beamListRepository: BeamListRepository,
        private val queueRepository: QueueRepository,
        private val businessTypeRepository: BusinessTypeRepository
) : BaseAnalyticsPresenter<SearchBeamContract.View>(analyticsRepository, ScreenName.SEARCH_BEAM), SearchBeamContract.Presenter {

    /**
     * Query from the last onSearch call; while empty, refreshResults shows suggestions instead of
     * results.
     */
    private var searchText = ""
    private var userSuggestionList: List<Suggestion> = emptyList()
    private var popularSuggestionList: List<Suggestion> = emptyList()
    private var businessType = BusinessType.NOT_SET
    /**
     * Null until the combined stream first emits, so a search made before then shows nothing.
     */
    private var searchData: SearchData? = null

    private fun getAllSuggestions(): List<Suggestion> {
        // User suggestions come first, so distinctBy keeps the USER entry when a text is in both
        // lists: user [shoes] plus popular [shoes, sale] gives [shoes USER, sale POPULAR].
        return (userSuggestionList + popularSuggestionList).distinctBy { it.text }
    }

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // combineLatest waits until every source has emitted once, then emits again whenever any
        // one changes. The queue result is converted to an observable so it can be combined.
        Observables.combineLatest(
                businessTypeRepository.observeUserBusinessType(),
                hashTagsRepository.observeHashTags(),
                beamListRepository.allBeams(),
                beamListRepository.popularBeams(),
                queueRepository.get(QUEUE_NAME).toObservable(),
                subscriptionRepository.observePremiumUser(),
                ::SearchData
        ).subscribe({
            businessType = it.businessType
            searchData = it
            // The badge is shown only to users who are not premium.
            view.showPremiumBadge = !it.premium
            userSuggestionList = it.userSuggestions.toList().map { suggestion -> Suggestion(suggestion, SuggestionType.USER) }
            // Hashtag keys of popular templates are resolved to names through the tag list. Keys
            // with no matching tag become empty text and are dropped. Duplicates across templates
            // are left for getAllSuggestions to remove.
            popularSuggestionList = it.popular
                    .flatMap { template -> template.hashTags.keys }
                    .toList()
                    .map { hashTagKey -> Suggestion(it.tags.find { tag -> tag.key == hashTagKey }?.name
                            ?: "", SuggestionType.POPULAR) }
                    .filter { suggestion -> suggestion.text.isNotEmpty() }
            // Re-runs the current query on every emission, so with a non-empty query the search is
            // saved and logged again.
            refreshResults()
        }, view::handleErrorSilently).register(this)
    }

    /**
     * Opens the editor with the tapped template passed under the beamKey extra.
     */
    override fun onTemplateClick(template: Template) = with(view) {
        activity.run {
            startActivity(Intent(view.activity, EditorActivity::class.java)
                    .putExtra("beamKey", template))
        }
    }

    private fun refreshResults() {
        when {
            searchText.isEmpty() -> view.showSuggestions(getAllSuggestions())
            else -> searchData?.let { data ->
                saveSearchQuery()
                // Matching is case-insensitive. A template matches if it carries any matching
                // hashtag by key, or if any of its keywords or texts contains the query.
                val hashTags = data.tags.filter { it.name.contains(searchText, true) }
                val filteredTemplates = data.templates.filter { template ->
                    hashTags.any { template.hashTags.containsKey(it.key) } ||
                            template.getKeywordList().any { it.contains(searchText, true) } ||
                            template.getTextList().any { it.contains(searchText, true) }
                }
                // Logged on every refresh that has a query, including refreshes triggered by new
                // data in bind.
                analyticsRepository.logSearch(searchText)
                // Templates are split by whether they have the user's business type before
                // display.
                view.showResults(filteredTemplates.partitionBy { it.hasBusinessType(businessType) })
            }
        }
    }

    // Stores the query in the recent searches queue and refreshes the user's suggestions from it
    private fun saveSearchQuery() {
        // SUGGESTIONS_LIMIT bounds the queue. The returned contents replace the user suggestions
        // without redrawing the screen.
        queueRepository.put(QUEUE_NAME, searchText, SUGGESTIONS_LIMIT)
                .subscribe(
                        { userSuggestionList = it.map { s -> Suggestion(s, SuggestionType.USER) } },
                        view::handleErrorSilently)
                .register(this)
    }

    override fun onSearchTextChanged(text: String) {
        // Only filters the suggestions; searchText and the results stay unchanged until onSearch.
        view.showSuggestions(getAllSuggestions().filter { it.text.contains(text, true) })
    }

    override fun onSearchViewFocus() {
        view.showSuggestions(getAllSuggestions())
    }

    override fun onSearch(text: String) {
        searchText = text
        refreshResults()
    }

    /**
     * Field order matches the source order in bind, because ::SearchData builds each snapshot
     * positionally.
     */
    data class SearchData(
        val businessType: BusinessType,
        val tags: List<HashTag>,
        val templates: List<Template>,
        val popular: List<Template>,
        val userSuggestions: List<String>,
        val premium: Boolean)

    companion object {
        private const val QUEUE_NAME = "searchBeamQueue"
        private const val SUGGESTIONS_LIMIT = 5
    }
}
