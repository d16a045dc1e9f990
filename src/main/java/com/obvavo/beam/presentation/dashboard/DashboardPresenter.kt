/*
 * Builds the dashboard's list of cards from several reactive repository streams and sends user
 * actions to other screens, to analytics and to the rate-app repository. bind starts three
 * subscriptions: a throttled tutorial-open stream, today's daily templates, and one combined
 * stream of published beams, the rate-app flag, the tutorial-finished flag, premium state and the
 * short tutorial. Each data subscription stores its latest value in a field and calls
 * renderDashboardItems, which rebuilds the whole card list from whatever has arrived so far. Every
 * subscription is passed to register with this presenter.
 */
package com.obvavo.beam.presentation.dashboard

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.stats.SocialSummaryStat
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.dashboard.DashboardContract.DailyActionTemplates
import com.obvavo.beam.presentation.dashboard.DashboardContract.DashboardItem
import com.obvavo.beam.presentation.dashboard.DashboardContract.FirstTutorial
import com.obvavo.beam.presentation.dashboard.DashboardContract.Hello
import com.obvavo.beam.presentation.dashboard.DashboardContract.LastBeam
import com.obvavo.beam.presentation.dashboard.DashboardContract.NoSharesCard
import com.obvavo.beam.presentation.dashboard.DashboardContract.RateAppCard
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.presentation.main.MainPresenter
import com.obvavo.beam.presentation.myBeams.beamDetails.BeamDetailsActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.RateAppRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.database.TutorialRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.stats.SummaryStatsRepository
import com.obvavo.beam.tools.PlayStoreUtils
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject
import org.joda.time.LocalDate
import java.util.concurrent.TimeUnit

class DashboardPresenter(
    private val subscriptionRepository: SubscriptionRepository,
    private val beamListRepository: BeamListRepository,
    private val publishedBeamsRepository: PublishedBeamsRepository,
    private val authStateRepository: AuthStateRepository,
    private val summaryStatsRepository: SummaryStatsRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val tutorialRepository: TutorialRepository,
    private val rateAppRepository: RateAppRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val firebaseConfigRepository: FirebaseConfigRepository
) : BaseAnalyticsPresenter<DashboardContract.View>(analyticsRepository, ScreenName.DASHBOARD),
    DashboardContract.Presenter {

    /**
     * Stays empty until the daily-actions stream emits; while empty, no DailyActionTemplates card
     * is added.
     */
    private var dailyTemplates: List<Template> = listOf()
    /**
     * Null until all five combined sources have emitted once, and while null only the greeting
     * card is rendered.
     */
    private var dashboardData: DashboardData? = null
    /**
     * Tutorial taps go through this subject, not straight to openTutorial, so that the throttle in
     * observeOpenTutorial can drop repeats.
     */
    private val openTutorialSubject: PublishSubject<Unit> = PublishSubject.create()

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        observeOpenTutorial()
        observeDailyActions()
        observeDashboardData()
        // Renders before either stream emits, so the first list holds only the Hello card; later
        // emissions render again with more cards.
        renderDashboardItems()
    }

    private fun observeOpenTutorial() {
        // Ignore repeated taps within one second
        openTutorialSubject
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .subscribe { openTutorial() }
            .register(this)
    }

    private fun observeDailyActions() {
        // The date is read once, when bind runs, so the templates stay those of that day for as
        // long as this subscription lives.
        beamListRepository.dailyActions(LocalDate.now())
            .subscribe({ templates ->
                dailyTemplates = templates.requireNoNulls()
                renderDashboardItems()
            }, view::handleErrorAndShowToast)
            .register(this)
    }

    private fun observeDashboardData() {
        // combineLatest waits until each source has emitted at least once, then emits again
        // whenever any one source emits, carrying the latest value of every source.
        val source = Observables.combineLatest(
            publishedBeamsRepository.observeLastPublishedBeam(),
            rateAppRepository.observeShouldDisplayRateAppModule(),
            userSettingsRepository.observeIsTutorialFinished(),
            subscriptionRepository.observePremiumUser(),
            tutorialRepository.observeShortTutorial()
        ) { published, displayRate, tutorialFinished, premiumUser, firstTutorial ->
            DashboardData(published, displayRate, tutorialFinished, premiumUser, firstTutorial)
        }

        source.subscribe({ data ->
            if (data.displayRate) {
                analyticsRepository.logEvent(EventType.RATE_APP_SHOW)
            }
            dashboardData = data
            // The badge is shown only to users who are not premium.
            view.showPremiumBadge = !data.premiumUser
            renderDashboardItems()
        }, view::handleErrorAndShowToast).register(this)
    }

    private fun openTutorial() {
        // Does nothing if the tap comes before the combined data arrives or while the short
        // tutorial is null.
        dashboardData?.let { data ->
            data.tutorial?.let { tutorial ->
                view.startActivityForResult(
                    clazz = EditorActivity::class.java,
                    requestCode = MainPresenter.MAIN_PRESENTER_REQUEST_CODE,
                    paramInjector = { putExtra("beamKey", tutorial) }
                )
            }
        }
    }

    override fun beamClick(beam: Beam, eventType: EventType) {
        analyticsRepository.logEvent(eventType)
        // Published beams open their details screen by key; any other beam is put whole into the
        // intent for the editor.
        when (beam) {
            is PublishedBeam -> {
                view.startActivity(
                    clazz = BeamDetailsActivity::class.java,
                    intentInitializer = { putExtra("beamKey", beam.key) })
            }
            else -> {
                view.startActivity(
                    clazz = EditorActivity::class.java,
                    intentInitializer = { putExtra("beamKey", beam) })
            }
        }
    }

    override fun openTutorialClicked() {
        openTutorialSubject.onNext(Unit)
    }

    override fun openTemplateList() {
        view.openTemplateList()
    }

    private fun renderDashboardItems() {
        // The greeting is always the first card, whatever else has loaded.
        var toDisplay = listOf<DashboardItem>(Hello(authStateRepository.userName))

        dashboardData?.let { dashboardData ->
            val lastBeam = if (dashboardData.published.isNotEmpty())
                LastBeam(dashboardData.published.first())
            else
                null

            // With the tutorial unfinished and no published beams the list is [Hello,
            // FirstTutorial]; with the tutorial finished, templates loaded, displayRate true and
            // two published beams it is [Hello, DailyActionTemplates, RateAppCard, LastBeam of the
            // first beam].
            if (!dashboardData.tutorialFinished && lastBeam == null) {
                toDisplay += FirstTutorial()
            } else {
                if (dailyTemplates.isNotEmpty()) {
                    toDisplay += DailyActionTemplates(dailyTemplates)
                }
                if (dashboardData.displayRate) {
                    toDisplay += RateAppCard()
                }
                // Once the tutorial is finished, a user with no published beams sees NoSharesCard
                // as the last card instead.
                toDisplay += lastBeam ?: NoSharesCard()
            }
        }

        view.showDashboardItems(toDisplay)
    }

    override fun getSocialStats(items: List<ShareItem>): Single<List<SocialSummaryStat>> {
        return summaryStatsRepository.getAll(items)
    }

    override fun rateNowClicked() {
        analyticsRepository.logEvent(EventType.RATE_APP_NOW)
        // The Play Store opens and the card is set to never show again only after the network
        // check succeeds; on failure an alert is shown and the rate-app state is left unchanged.
        networkStateRepository.requireNetworkConnectedOrError()
            .subscribe(
                {
                    PlayStoreUtils.openBeamApp(context = view.activity)
                    rateAppRepository.setupNeverAgain()
                },
                view::handleErrorAndShowAlert
            )
            .register(this)
    }

    override fun noThanksClicked() {
        analyticsRepository.logEvent(EventType.RATE_APP_NO_THANKS)
        // Unlike closeClicked, which calls setupNotNow, this calls setupNeverAgain.
        rateAppRepository.setupNeverAgain()
    }

    override fun closeClicked() {
        analyticsRepository.logEvent(EventType.RATE_APP_CLOSE)
        rateAppRepository.setupNotNow()
    }

}
