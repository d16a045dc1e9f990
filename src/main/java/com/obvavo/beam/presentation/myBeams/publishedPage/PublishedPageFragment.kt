/*
 * Shows published beams through the base page fragment, binding each item's name, relative publish
 * date, player, premium badge, type icon and a nested three-column list of social stats. The
 * presenter is resolved lazily and is both the source of the stats and the holder of the player
 * and stats subscriptions, each of which is first bound to its own view. When the list is empty, a
 * lazily built animated view takes the user to the new-beam page on click.
 */
package com.obvavo.beam.presentation.myBeams.publishedPage

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.bind
import com.obvavo.beam.extensions.register
import com.obvavo.beam.extensions.replayAnimation
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.stats.SocialSummaryStat
import com.obvavo.beam.players.PlayerView
import com.obvavo.beam.presentation.base.AnimationPageFragment
import com.obvavo.beam.presentation.main.MainActivity
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_templates_page.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject
import org.ocpsoft.prettytime.PrettyTime
import java.util.Date
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

class PublishedPageFragment :
        AnimationPageFragment<PublishedBeam, PublishedPageContract.View, PublishedPageContract.Presenter>(), PublishedPageContract.View {

    /**
     * Koin resolves the presenter on the first read of the presenter getter, not when the fragment
     * is created.
     */
    private val presenterLazy = inject<PublishedPageContract.Presenter>()

    override val layoutId: Int
        get() = R.layout.fragment_templates_page
    override val itemLayoutRes: Int
        get() = R.layout.item_published_beam
    override val presenter: PublishedPageContract.Presenter
        get() = presenterLazy.value

    /**
     * One formatter is reused across all items to render publish dates relative to now.
     */
    private var prettyTime = PrettyTime()

    override fun onPageSelected() {
        // The animation is replayed only when the adapter is showing its empty view; selecting a
        // page that has items does nothing.
        if (recyclerELEAdapter.currentView == RecyclerELEAdapter.VIEW_EMPTY) {
            val imageView = emptyView.findViewById<LottieAnimationView>(R.id.imageView)
            imageView.replayAnimation()
        }
    }

    override fun prepareAdapter(adapter: SlimAdapter) {
        // The empty-state animation also replays each time the adapter binds the empty view, not
        // only on page selection.
        recyclerELEAdapter.onBindEmptyView = {
            val imageView = emptyView.findViewById<LottieAnimationView>(R.id.imageView)
            imageView.replayAnimation()
        }
        adapter.register<PublishedBeam>(itemLayoutRes, object : SlimInjector<PublishedBeam> {
            override fun onInject(data: PublishedBeam, injector: IViewInjector<out IViewInjector<*>>) {
                injector.text(R.id.beamName, data.name)
                        .text(R.id.beamPublishDate, prettyTime.formatUnrounded(Date(data.publishedAt)))
                        .with<PlayerView>(R.id.player) {
                            // The load is told whether the list has a single column; completion is
                            // ignored and errors are shown as a toast.
                            val disposable = it.load(data, columnCount == 1)
                                    .subscribe(EmptyAction, Consumer<Throwable>(this@PublishedPageFragment::handleErrorAndShowToast))
                            // The load subscription is tied to this player view and handed to the
                            // presenter.
                            disposable.bind(it).register(presenter)
                        }
                        .with<RecyclerView>(R.id.statList) {
                            setupStatsList(it, data.shareItemsList)
                        }
                        .visibility(R.id.premiumBadge, if (data.premium) View.VISIBLE else View.GONE)
                        .image(R.id.beamType, data.iconDrawable)
                        .enable(R.id.premiumBadge, showPremiumBadge)
                        .clicked(R.id.beamContainer) {
                            // A click anywhere in the item container reports this beam to the
                            // presenter.
                            presenter.onPublishedBeamClick(data)
                        }

            }
        })
    }

    private fun setupStatsList(statList: RecyclerView, statsList: List<ShareItem>) {
        // The stat cells are laid out three per row.
        statList.layoutManager = GridLayoutManager(activity, 3)

        val adapter = SlimAdapter.create()
                .register<SocialSummaryStat>(R.layout.item_social_summary_stat, object : SlimInjector<SocialSummaryStat> {
                    override fun onInject(data: SocialSummaryStat, injector: IViewInjector<out IViewInjector<*>>) {
                        // A negative amount shows as a dash, so -1 renders "-" while 0 renders
                        // "0".
                        injector.image(R.id.socialIcon, data.socialType.iconRes)
                                .text(R.id.value, if (data.amount < 0) "-" else data.amount.toString())
                    }
                })

        statList.adapter = adapter
        // Stats arrive asynchronously and replace the adapter's data; the subscription is bound to
        // the stat list and registered the same way as the player's.
        val disposable = presenter.getSocialStats(statsList)
                .subscribe(Consumer<List<SocialSummaryStat>> { adapter.updateData(it) },
                        Consumer<Throwable>(this::handleErrorAndShowToast))
        disposable.bind(statList).register(presenter)
    }

    /**
     * The empty view is built once, on the first read of emptyView. It is inflated against
     * templatesListRV without being attached, given the create animation and a click handler, and
     * filled with the empty-state text.
     */
    private val emptyViewLazy: ViewGroup by lazy {
        val emptyView = layoutInflater.inflate(R.layout.view_empty_with_image, templatesListRV, false) as ViewGroup
        emptyView.findViewById<LottieAnimationView>(R.id.imageView).setAnimation("animations/create.json")
        val imageView = emptyView.findViewById<LottieAnimationView>(R.id.imageView)
        // Because of the safe cast, the click does nothing when the host activity is not
        // MainActivity.
        imageView.clicks().subscribe { (activity as? MainActivity)?.selectPage(R.id.menu_new_beam) }
        emptyView.findViewById<LottieAnimationView>(R.id.imageView).playAnimation()
        val emtyTextView = emptyView.findViewById<TextView>(R.id.emptyView)
        // This requires an attached activity at the first read, since activity!! throws otherwise.
        emtyTextView.text = activity!!.getText(R.string.published_beam_empty_text)
        emptyView
    }
    override val emptyView: ViewGroup
        get() = emptyViewLazy

    /**
     * No-op completion handler for player loads.
     */
    private object EmptyAction : Action {
        override fun run() {}
    }
}
