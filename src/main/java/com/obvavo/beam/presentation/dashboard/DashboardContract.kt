/*
 * Declares the dashboard screen's presenter–view contract and the item types the view renders. The
 * presenter takes user actions such as template, tutorial, rating and beam clicks, and supplies
 * social stats for share items as a Single. The view receives its content as a list of
 * DashboardItem values through showDashboardItems.
 */
package com.obvavo.beam.presentation.dashboard

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.stats.SocialSummaryStat
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.repositories.EventType
import io.reactivex.Single

interface DashboardContract {

    interface Presenter : MvpPresenter<View>, DisposableRegistrants {
        fun openTemplateList()

        fun openTutorialClicked()

        fun noThanksClicked()

        fun rateNowClicked()

        fun closeClicked()

        fun beamClick(beam: Beam, eventType: EventType)

        fun getSocialStats(items: List<ShareItem>): Single<List<SocialSummaryStat>>

    }

    interface View : MvpView<Presenter> {

        fun openTemplateList()

        fun showDashboardItems(items: List<DashboardItem>)

        var showPremiumBadge: Boolean

    }

    /**
     * Marker type with no members; the adapter tells items apart by their concrete class.
     */
    interface DashboardItem

    data class DailyActionTemplates(val templates: List<Template>) : DashboardItem

    /**
     * FirstTutorial, NoSharesCard and RateAppCard carry no data and are plain classes, so two
     * instances are never equal.
     */
    class FirstTutorial : DashboardItem

    class NoSharesCard : DashboardItem

    class RateAppCard : DashboardItem

    data class LastBeam(val publishedBeam: PublishedBeam) : DashboardItem

    data class Hello(val userName: String) : DashboardItem

}
