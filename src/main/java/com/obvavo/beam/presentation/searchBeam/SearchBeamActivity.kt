/*
 * Runs a search screen whose single RecyclerView switches between a suggestion list and a list of
 * template players. Typing, focus and search actions go to the presenter, which answers through
 * showSuggestions or showResults. Each switch changes the adapter, item decoration, top padding
 * and scroll listener together, so these must stay in step. While results are shown, a scroll
 * listener pauses the fully visible players during a scroll and plays them again once scrolling
 * stops. onViewBound must set up the lateinit layout manager and wrapping adapter before either
 * show method runs.
 */
package com.obvavo.beam.presentation.searchBeam

import android.content.Context
import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvavo.beam.R
import com.obvavo.beam.extensions.bind
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.players.Player
import com.obvavo.beam.players.PlayerView
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.base.PlayerViewAdapter
import com.obvavo.beam.tools.HookedRecyclerELEAdapter
import com.obvavo.beam.tools.SimpleTextWatcher
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.activity_search_beam.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimViewHolder

import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

class SearchBeamActivity : BaseActivity<SearchBeamContract.View, SearchBeamContract.Presenter>(), SearchBeamContract.View {

    private lateinit var recyclerELEAdapter: HookedRecyclerELEAdapter
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Setting this redraws every bound row so that each big premium badge picks up the new enabled
     * state.
     */
    override var showPremiumBadge: Boolean = false
        set(value) {
            field = value
            templateAdapter.notifyDataSetChanged()
        }
    private val templateAdapter = SlimAdapter.create(PlayerViewAdapter::class.java)

    private val suggestionAdapter = SlimAdapter.create()
    override val presenter: SearchBeamContract.Presenter by inject()

    override val layoutId: Int
        get() = R.layout.activity_search_beam

    private val inputMethodManager by lazy {
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    // Pauses visible players while the list scrolls and resumes them once it is idle.
    private val onScrollPlayListener = object : RecyclerView.OnScrollListener() {

        // Records whether the players were last told to play, so that pause is sent once per
        // scroll rather than on every non-idle state change.
        var playing = true

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                playVisiblePlayers()
                playing = true
            } else {
                if (playing) {
                    pauseVisiblePlayers()
                    playing = false
                }
            }
        }

    }

    override fun onViewBound() {
        setSupportActionBar(toolbar)
        setupActionBar()
        initLayoutManager()
        initResultsAdapter()
        registerItemInjectors()
        // Both the search key and IME_NULL, such as a hardware Enter, start a search; returning
        // false for other actions leaves them to the default handling.
        searchView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                performSearch()
                true
            } else false
        }
        searchView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                presenter.onSearchTextChanged(text.toString())
            }
        })
        searchView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                presenter.onSearchViewFocus()
            }
        }
    }

    private fun performSearch() {
        presenter.onSearch(searchView.text.toString())
        // Moves focus from the field to the list and hides the keyboard so that it no longer
        // covers the results.
        searchResultList.requestFocus()
        inputMethodManager.hideSoftInputFromWindow(searchView.windowToken, 0)
    }

    private fun registerItemInjectors() {
        // Each template row loads its data into the PlayerView, binds the subscription to that
        // view and registers it with the presenter, with load errors shown as a toast. The small
        // badge is always hidden, and the big badge shows only for premium templates.
        templateAdapter.register<Template>(R.layout.item_template) { data, injector: IViewInjector<*> ->
            injector.with<PlayerView>(R.id.player) { it ->
                it.load(data, true).subscribe({}, ::handleErrorAndShowToast).bind(it).register(presenter)
            }.visibility(R.id.premiumBadgeSmall, GONE)
                    .visibility(R.id.premiumBadgeBig, if (data.premium) VISIBLE else GONE)
                    .enable(R.id.premiumBadgeBig, showPremiumBadge)
                    .clicked(R.id.player) { presenter.onTemplateClick(data) }

        }
        suggestionAdapter.register<Suggestion>(R.layout.item_suggestion) { data, injector ->
            injector.text(R.id.text, data.text)
                    .clicked(R.id.item) {
                        // Tapping a suggestion puts its text in the field and searches at once;
                        // USER suggestions get the history icon and all others get the trend icon.
                        searchView.setText(data.text)
                        performSearch()
                    }.image(R.id.icon, if (data.type == SuggestionType.USER) R.drawable.ic_history else R.drawable.ic_trend)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.dismiss_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.dismiss -> {
                clearSearch()
                // This return leaves the function with true directly, so the dismiss item is never
                // passed to the superclass.
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initResultsAdapter() {
        // Wraps templateAdapter so that emptyView can take the list's place; showResults picks
        // which one is shown.
        recyclerELEAdapter = HookedRecyclerELEAdapter(templateAdapter, emptyView, null, null, SlimViewHolder::class.java)
    }

    override fun showSuggestions(suggestions: List<Suggestion>) {
        suggestionAdapter.updateData(suggestions)
        // The swap runs only when the adapter actually changes, so repeated calls do not stack a
        // second decoration or listener on the list.
        if (searchResultList.adapter != suggestionAdapter) {
            searchResultList.adapter = suggestionAdapter
            searchResultList.removeItemDecoration(cardDecoration)
            searchResultList.addItemDecoration(dividerDecoration)
            // The suggestion rows hold no players, so pause and play must not run against them.
            searchResultList.removeOnScrollListener(onScrollPlayListener)
        }
        // Suggestions sit flush with the top, while results get a standard_margin top inset.
        searchResultList.setPadding(searchResultList.paddingLeft, 0, searchResultList.paddingRight, searchResultList.paddingBottom)
        resultsCountView.visibility = GONE
    }

    override fun showResults(results: List<Template>) {
        templateAdapter.updateData(results)
        if (searchResultList.adapter != recyclerELEAdapter) {
            searchResultList.adapter = recyclerELEAdapter
            searchResultList.removeItemDecoration(dividerDecoration)
            searchResultList.addItemDecoration(cardDecoration)
            searchResultList.addOnScrollListener(onScrollPlayListener)
        }
        searchResultList.setPadding(searchResultList.paddingLeft, resources.getDimensionPixelSize(R.dimen.standard_margin), searchResultList.paddingRight, searchResultList.paddingBottom)
        resultsCountView.visibility = VISIBLE
        // For example, 3 results gives the plural form for quantity 3 and passes 3 as the format
        // argument.
        resultsCountView.text = resources.getQuantityString(R.plurals.results, results.size, results.size)
        // An empty result list switches the wrapper to emptyView; otherwise the template rows are
        // shown.
        recyclerELEAdapter.setCurrentView(if (results.isEmpty()) RecyclerELEAdapter.VIEW_EMPTY else RecyclerELEAdapter.VIEW_NORMAL)
    }

    private fun initLayoutManager() {
        layoutManager = LinearLayoutManager(activity)
        searchResultList.layoutManager = layoutManager
    }

    private fun forEachVisiblePlayer(function: (Player) -> Unit) {
        if (templateAdapter.itemCount > 0) {
            // Targets only fully visible rows, so first 2 and last 4 yield rows 2, 3 and 4. If no
            // row fits fully, both calls return -1. The range is then just -1, which becomes the
            // first partly visible row, and the filter drops it if that is -1 too.
            val firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition()
            (firstVisibleIndex..lastVisibleIndex)
                    .map { if (it < 0) layoutManager.findFirstVisibleItemPosition() else it }
                    .filter { it >= 0 }
                    .mapNotNull { searchResultList.findViewHolderForAdapterPosition(it) as? SlimViewHolder }
                    .forEach {
                        // Rows whose view holder is not laid out were already dropped by
                        // mapNotNull, so each holder reached here has a player view.
                        it.id<PlayerView>(R.id.player)
                                .let { player -> function(player) }
                    }
        }
    }

    /**
     * Players whose animation has not loaded yet are skipped.
     */
    private fun pauseVisiblePlayers() = forEachVisiblePlayer { if (it.animationLoaded) it.pause() }

    private fun playVisiblePlayers() = forEachVisiblePlayer { if (it.animationLoaded) it.play() }

    /**
     * The empty query goes to the presenter, and the field then takes focus and the keyboard opens
     * for new input.
     */
    private fun clearSearch() {
        searchView.setText("")
        presenter.onSearch("")
        searchView.requestFocus()
        inputMethodManager.showSoftInput(searchView, 0)
    }

    /**
     * Inflated against searchResultList without attaching it, so the list's layout parameters
     * apply to the view.
     */
    private val emptyView: View by lazy {
        layoutInflater.inflate(R.layout.view_empty_results, searchResultList, false)
    }

    /**
     * A transparent divider of card_margin height works only as spacing between the result cards.
     */
    private val cardDecoration: HorizontalDividerItemDecoration by lazy {
        HorizontalDividerItemDecoration.Builder(activity)
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.card_margin)
                .build()
    }


    /**
     * A visible platinum line of divider thickness separates the suggestion rows.
     */
    private val dividerDecoration: HorizontalDividerItemDecoration by lazy {
        HorizontalDividerItemDecoration.Builder(activity)
                .color(getColor(R.color.platinum))
                .sizeResId(R.dimen.divider)
                .build()
    }
}
