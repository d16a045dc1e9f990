/*
 * Receives a Facebook group through extras and reports whether the app has been added to that
 * group's settings. bind must run first, because it loads the group that checkIsGroupAdded and the
 * result intent rely on. A successful check finishes the activity with RESULT_OK and returns the
 * group. A failure goes to the view's alert handler, and cancel finishes with RESULT_CANCELED.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.addBeamToGroup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.AppNotAddedToFacebookGroupError
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.integrations.FbGroupsRepository
import io.reactivex.Completable
import io.reactivex.functions.Action

class AddBeamToGroupPresenter(
    private val fbGroupsRepository: FbGroupsRepository,
    val analyticsRepository: AnalyticsRepository,
    val networkStateRepository: NetworkStateRepository
) : BaseAnalyticsPresenter<AddBeamToGroupContract.View>(
    analyticsRepository,
    ScreenName.ADD_BEAM_TO_GROUP
),
    AddBeamToGroupContract.Presenter {

    /**
     * Assigned only in bind. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var facebookGroup: SocialIntegration

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // The extras and the parcelable under "facebookGroupKey" are both required. If either is
        // missing, !! throws.
        facebookGroup = extras!!.getParcelable<SocialIntegration>("facebookGroupKey")!!
        view.update(facebookGroup)
    }

    override fun checkIsGroupAdded() {
        // The network check runs first, so with no connection the repository is never queried and
        // the error reaches handleErrorAndShowAlert. The repository call's argument, including
        // id!!, is evaluated when this method runs, not on subscribe. The loader is hidden on
        // either outcome before mapping, so a false result still hides it before the alert.
        networkStateRepository
            .requireNetworkConnectedOrError()
            .andThen(fbGroupsRepository.checkBeamAddedToGroupSettings(facebookGroup.id!!))
            .doOnSubscribe { view.showLoader() }
            .doOnSuccess { view.hideLoader() }
            .doOnError { view.hideLoader() }
            .flatMapCompletable { GroupAddedMapper.toCompletable(it) }
            .subscribe(
                Action {
                    view.activity.apply {
                        setResult(Activity.RESULT_OK, Intent().apply {
                            // Uses the same key that bind reads, so the caller gets the group
                            // back.
                            putExtra("facebookGroupKey", facebookGroup)
                        })
                    }.finish()
                },
                view::handleErrorAndShowAlert
            )
            .register(this)
    }

    override fun cancel() {
        view.activity.apply {
            setResult(Activity.RESULT_CANCELED)
        }.finish()
    }

    private object GroupAddedMapper {

        /**
         * Turns true into completion and false into AppNotAddedToFacebookGroupError. On false the
         * subscriber's error branch runs and the activity stays open.
         */
        fun toCompletable(beamAddedToGroup: Boolean) =
            if (beamAddedToGroup) {
                Completable.complete()
            } else {
                Completable.error(AppNotAddedToFacebookGroupError())
            }
    }
}
