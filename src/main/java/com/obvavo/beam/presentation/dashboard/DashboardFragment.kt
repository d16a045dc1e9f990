/*
 * Shows the dashboard as a single RecyclerView of typed cards, and each card type is bound by its
 * own SlimAdapter injector set up in registerInjectors. The presenter pushes the card list through
 * showDashboardItems, and taps on cards call back into presenter methods. onViewBound must run
 * before any items arrive, because the injectors are registered and attached to dashboardList
 * there. Beam cards start player loads and stat queries from inside their injectors, and each
 * subscription is bound to a view and registered with the presenter.
 */
package com.obvavo.beam.presentation.dashboard

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.bind
import com.obvavo.beam.extensions.gone
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.stats.SocialSummaryStat
import com.obvavo.beam.players.PlayerView
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.repositories.EventType
import kotlinx.android.synthetic.main.fragment_dashboard.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject
import org.ocpsoft.prettytime.PrettyTime
import android.view.View
import java.util.Date

class DashboardFragment : BaseFragment<DashboardContract.View, DashboardContract.Presenter>(), DashboardContract.View {

    override var showPremiumBadge: Boolean = false
        set(value) {
            field = value
            // Premium badges read this flag while rows are bound, so every row is rebound to show
            // the new value.
            adapter.notifyDataSetChanged()
        }

    override val presenter: DashboardContract.Presenter by inject()

    override val layoutId: Int? = R.layout.fragment_dashboard

    private val adapter = SlimAdapter.create(DashboardAdapter::class.java)
    /**
     * Reused by each last-beam binding to format the publish time relative to now.
     */
    private var prettyTime = PrettyTime()

    override fun onViewBound() {
        (activity as AppCompatActivity).apply {
            // The qualified this makes toolbar resolve to the fragment's view instead of against
            // the activity receiver of apply.
            setSupportActionBar(this@DashboardFragment.toolbar)
            setTitle(R.string.dashboard)
        }

        dashboardList.apply {
            layoutManager = LinearLayoutManager(activity)
        }

        registerInjectors()
    }

    private fun registerInjectors() {
        // Each register call maps a card class to a layout, and SlimAdapter picks the injector
        // from the runtime class of each item given to updateData.
        adapter.register<DashboardContract.Hello>(R.layout.item_dashboard_hello, SlimInjector { hello, injector ->
            injector.text(R.id.hello, getString(R.string.hello, hello.userName))
        }).register<DashboardContract.DailyActionTemplates>(R.layout.item_daily_actions, SlimInjector { templates, injector ->
            if (templates.templates.isNotEmpty()) {
                // Template slots fill in order: an empty list binds neither player and one
                // template binds only the first; a badge is enabled by showPremiumBadge and hidden
                // when its template is not premium.
                injector
                        .initPlayer(R.id.player1, templates.templates[0], EventType.DAILY_ACTION1)
                        .enable(R.id.premiumBadge1, showPremiumBadge)
                        .gone(R.id.premiumBadge1, !templates.templates[0].premium)
            }

            // The second slot binds only when at least two templates exist; templates past the
            // second are never shown.
            if (templates.templates.size > 1) {
                injector
                        .initPlayer(R.id.player2, templates.templates[1], EventType.DAILY_ACTION2)
                        .enable(R.id.premiumBadge2, showPremiumBadge)
                        .gone(R.id.premiumBadge2, !templates.templates[1].premium)
            }
        }).register<DashboardContract.LastBeam>(R.layout.item_last_beam, SlimInjector { lastBeam, injector ->
            lastBeam.publishedBeam.let { item ->
                injector.text(R.id.beamName, item.name)
                        .text(R.id.beamPublishDate, prettyTime.formatUnrounded(Date(item.publishedAt)))
                        .initPlayer(R.id.player, item, EventType.LAST_BEAM, true)
                        .with<RecyclerView>(R.id.statList) { statList ->
                            initSocialStats(statList, item.shareItemsList)
                        }
                        .visibility(R.id.premiumBadge, if (item.premium) View.VISIBLE else View.GONE)
                        .enable(R.id.premiumBadge, showPremiumBadge)
                        .image(R.id.beamType, item.iconDrawable)
                        .clicked(R.id.beamContainer) {
                            presenter.beamClick(item, EventType.LAST_BEAM)
                        }
            }
        }).register<DashboardContract.FirstTutorial>(R.layout.item_dashboard_first_tutorial, SlimInjector { firstTutorial, injector ->
            injector.clicked(R.id.container) { view ->
                view.findViewById<LottieAnimationView>(R.id.logo).pauseAnimation()
                // The click view here is the container itself, so the logo is found among its
                // children and its animation is paused before the tutorial opens.
                presenter.openTutorialClicked()
            }
                    .clicked(R.id.button) { view ->
                        (view.parent as View).findViewById<LottieAnimationView>(R.id.logo).pauseAnimation()
                        // The button's parent is searched instead, so the logo must be a sibling
                        // of the button.
                        presenter.openTutorialClicked()
                    }
        }).register<DashboardContract.NoSharesCard>(R.layout.item_dashboard_no_shares_tutorial, SlimInjector { _, injector ->
            injector.clicked(R.id.container) { presenter.openTemplateList() }
                    .clicked(R.id.button) { presenter.openTemplateList() }
        }).register<DashboardContract.RateAppCard>(R.layout.item_rate_app, SlimInjector { _, injector ->
            injector.clicked(R.id.close) { presenter.closeClicked() }
                    .clicked(R.id.rateNow) { presenter.rateNowClicked() }
                    .clicked(R.id.noThanks) { presenter.noThanksClicked() }

        }).attachTo(dashboardList)
    }

    // Fills the grid of per-network share stats for the given share items.
    private fun initSocialStats(statList: RecyclerView, shareItems: List<ShareItem>) {
        statList.apply {
            // Three stat cells per row.
            layoutManager = GridLayoutManager(activity, 3)
            // A new adapter is made on each binding because every beam has its own list of share
            // items.
            val adapter = SlimAdapter.create()
                    .register<SocialSummaryStat>(R.layout.item_social_summary_stat, SocialStatInjector)
            this.adapter = adapter

            // Each emitted list replaces the grid's data and errors become a toast; the
            // subscription is bound to the stat list and registered with the presenter, as the
            // player loads are.
            presenter.getSocialStats(shareItems).subscribe(adapter::updateData, ::handleErrorAndShowToast)
                    .bind(this)
                    .register(presenter)
        }
    }

    override fun showDashboardItems(items: List<DashboardContract.DashboardItem>) {
        // Replaces the whole card list, so an empty list clears the dashboard.
        adapter.updateData(items)
    }

    // Loads the beam into the player view and opens it on click.
    private fun IViewInjector<*>.initPlayer(id: Int, beam: Beam, type: EventType, drawRect: Boolean = false): IViewInjector<*> = with<PlayerView>(id) {
        // Success is ignored and errors become a toast; only the last-beam card passes true for
        // drawRect.
        it.load(beam, drawRect)
                .subscribe({}, ::handleErrorAndShowToast)
                .bind(it)
                .register(presenter)
    }.clicked(id) {
        // The event type tells the presenter which card slot was tapped, such as DAILY_ACTION2 for
        // the second template.
        presenter.beamClick(beam, type)
    }

    /**
     * Does nothing when the host activity is not a MainActivity.
     */
    override fun openTemplateList() {
        (activity as? MainActivity)?.selectPage(R.id.menu_new_beam)
    }
}
