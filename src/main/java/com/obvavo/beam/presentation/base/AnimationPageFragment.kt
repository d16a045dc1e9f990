/*
 * Shows a list of items in a staggered vertical grid, with loading, empty and error states, and
 * plays or pauses the Player views inside the cells currently on screen. onViewBound sets up the
 * RecyclerView and wraps the SlimAdapter in a HookedRecyclerELEAdapter. It then lets the subclass
 * register its bindings before attaching the adapter. showItems feeds data and schedules a delayed
 * playback of the visible cells. Scrolling pauses those players, and an idle scroll state resumes
 * them.
 */
package com.obvavo.beam.presentation.base

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.players.Player
import com.obvavo.beam.tools.HookedRecyclerELEAdapter
import com.obvavo.beam.tools.SpacesItemDecoration
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_templates_page.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimViewHolder
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

abstract class AnimationPageFragment<ITEM, VIEW : MvpView<out PRESENTER>, PRESENTER : MvpPresenter<VIEW>> :
        BaseFragment<VIEW, PRESENTER>() {

    companion object {}

    abstract val itemLayoutRes: Int

    override val layoutId: Int? = R.layout.fragment_templates_page

    protected lateinit var recyclerELEAdapter: HookedRecyclerELEAdapter
    private val adapter = SlimAdapter.create(PlayerViewAdapter::class.java)
    private lateinit var layoutManager: StaggeredGridLayoutManager
    private var pendingPlayback: Disposable? = null

    /**
     * Reads and writes the layout manager, so it must not be used before onViewBound has run
     * setupRecyclerView. Changing the span count re-lays out the cells, so playback is
     * rescheduled.
     */
    var columnCount: Int
        get() = layoutManager.spanCount
        set(value) {
            layoutManager.spanCount = value
            schedulePlayVisibleItems()
        }

    // Restarts playback of the visible items after a short delay
    private fun schedulePlayVisibleItems() {
        // Any earlier pending playback is disposed, so only one delayed call is outstanding. For
        // example, two showItems calls one second apart give a single playVisibleItems call two
        // seconds after the second one.
        if (userVisibleHint) {
            pendingPlayback?.dispose()
            pendingPlayback = Completable.complete()
                .delay(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe { playVisibleItems() }
        }
    }

    abstract fun prepareAdapter(adapter: SlimAdapter)

    /**
     * setupRecyclerView must run before setupAdapter, because the state views are inflated with
     * templatesListRV as their parent. prepareAdapter runs before the wrapper is attached.
     */
    override fun onViewBound() {
        setupRecyclerView()
        setupAdapter()
        prepareAdapter(adapter)
        templatesListRV.adapter = recyclerELEAdapter
    }

    open fun onPageSelected() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the delayed callback so it does not run against a destroyed view hierarchy.
        pendingPlayback?.dispose()
    }

    fun showLoader() {
        recyclerELEAdapter.setCurrentView(RecyclerELEAdapter.VIEW_LOADING)
    }

    fun showItems(items: List<ITEM>) {
        adapter.updateData(items)
        if (items.isEmpty()) {
            recyclerELEAdapter.setCurrentView(RecyclerELEAdapter.VIEW_EMPTY)
        } else {
            recyclerELEAdapter.setCurrentView(RecyclerELEAdapter.VIEW_NORMAL)
        }
        schedulePlayVisibleItems()
    }

    private fun setupAdapter() {
        val loadingView = layoutInflater.inflate(R.layout.view_loading, templatesListRV, false)
        val errorView = layoutInflater.inflate(R.layout.view_error, templatesListRV, false)
        recyclerELEAdapter = HookedRecyclerELEAdapter(
            adapter,
            emptyView,
            loadingView,
            errorView,
            SlimViewHolder::class.java
        )
    }

    private fun setupRecyclerView() {
        layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        templatesListRV.layoutManager = layoutManager
        templatesListRV.addItemDecoration(spacesDecoration)
        templatesListRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Lets stopAnim run once per scroll gesture even though the state may pass through
            // both dragging and settling before it becomes idle.
            var playing = true
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        playVisibleItems()
                        playing = true
                    }
                    else -> {
                        if (playing) {
                            stopAnim()
                            playing = false
                        }
                    }
                }
            }
        })
    }

    /**
     * Reused output buffer for the layout manager's per-span position queries; it holds two spans.
     */
    private val spanPositions = IntArray(2)

    private fun forEachVisiblePlayer(action: (Player) -> Unit) {
        if (adapter.itemCount > 0 && templatesListRV != null) {
            // The range runs from the first visible position of span 0 to the last visible
            // position of the last span. With two columns, first positions [4, 5] and last
            // positions [10, 11] give the range 4..11.
            val first = layoutManager.findFirstVisibleItemPositions(spanPositions).first()
            val last = layoutManager.findLastVisibleItemPositions(spanPositions).get(columnCount - 1)
            (first..last)
                .filter {
                    // Keeps only positions whose view is laid out and lies wholly inside the list.
                    // A null view compares as not equal to false and is dropped.
                    layoutManager.findViewByPosition(it)?.isNotFullyVisible() == false
                }
                .map { if (it < 0) layoutManager.findFirstVisibleItemPositions(spanPositions).first() else it }
                .filter { it >= 0 }
                .mapNotNull {
                    // The safe cast skips holders that are not SlimViewHolder.
                    templatesListRV.findViewHolderForAdapterPosition(it) as? SlimViewHolder
                }
                .forEach {
                    action(it.id(R.id.player))
                }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible starts playback at once, without the two-second delay.
        if (isVisibleToUser) playVisibleItems()
    }

    fun stopAnim() {
        // Also cancels a pending delayed playback, so it cannot restart the players paused here.
        pendingPlayback?.dispose()
        forEachVisiblePlayer {
            it.pause()
        }
    }

    private fun playVisibleItems() {
        forEachVisiblePlayer {
            it.play()
        }
    }

    fun scrollToTop() {
        layoutManager.findFirstCompletelyVisibleItemPositions(spanPositions)
        // A span with no completely visible item reports -1, which also triggers the scroll.
        if (spanPositions[0] != 0) {
            templatesListRV.smoothScrollToPosition(0)
        }
    }

    private val visibleRect = Rect()

    private fun View.isNotFullyVisible(): Boolean {
        // The drawing rect is in the view's own coordinates and is then shifted into the list's
        // coordinates. In a 1000-pixel-high list, a top of -20 or a bottom of 1050 counts as not
        // fully visible.
        getDrawingRect(visibleRect)
        templatesListRV.offsetDescendantRectToMyCoords(this, visibleRect)
        return visibleRect.top < 0 || visibleRect.bottom > templatesListRV.height
    }

    var showPremiumBadge: Boolean = false
        set(value) {
            field = value
            // Rebinds every item so showBadgeIfNeeded reapplies the enabled state.
            adapter.notifyDataSetChanged()
        }

    protected fun IViewInjector<*>.showBadgeIfNeeded(isPremium: Boolean): IViewInjector<*> {
        // The big badge shows only at one column and the small badge only at two. With any other
        // column count, both stay gone.
        visibility(
            R.id.premiumBadgeBig,
            if (columnCount == 1 && isPremium) View.VISIBLE else View.GONE
        ).visibility(R.id.premiumBadgeSmall, if (columnCount == 2 && isPremium) View.VISIBLE else View.GONE)
            .enable(R.id.premiumBadgeBig, showPremiumBadge)
            .enable(R.id.premiumBadgeSmall, showPremiumBadge)
        return this
    }

    private val spacesDecoration by lazy {
        // Lazy because the context exists only once the fragment is attached; the `!!` throws if
        // it is read earlier.
        SpacesItemDecoration(context!!.resources.getDimensionPixelSize(R.dimen.card_margin))
    }

    open val emptyView: View by lazy {
        (layoutInflater.inflate(R.layout.view_empty, templatesListRV, false) as TextView).apply {
            setText(R.string.no_templates)
        }
    }
}
