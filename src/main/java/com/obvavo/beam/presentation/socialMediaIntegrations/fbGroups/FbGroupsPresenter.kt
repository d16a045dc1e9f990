/*
 * Loads the groups that can be added and, on a tap, runs a network check on that group. Taps go
 * through a PublishSubject, which emits only to current subscribers, so taps made before bind are
 * dropped. A true check saves the integration and closes the screen. A false one opens
 * AddBeamToGroupActivity for a result, and onActivityResult saves the group it returns.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.addBeamToGroup.AddBeamToGroupActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.integrations.FbGroupsRepository
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class FbGroupsPresenter(private val fbGroupsRepository: FbGroupsRepository,
                        private val integrationsRepository: IntegrationsRepository,
                        private val analyticsRepository: AnalyticsRepository,
                        private val networkStateRepository: NetworkStateRepository) :
        BaseAnalyticsPresenter<FbGroupsContract.View>(analyticsRepository, ScreenName.FACEBOOK_GROUPS),
        FbGroupsContract.Presenter {

    private val addGroupSubject = PublishSubject.create<SocialIntegration>()

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        fbGroupsRepository.getGroupsToAdd().subscribe(view::showGroups, view::handleErrorAndShowAlert).register(this)
        // throttleFirst keeps the first tap in each 1000 ms window and drops the rest: taps at 0,
        // 300 and 1200 ms start checks only for 0 and 1200.
        addGroupSubject.throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(::addGroup).register(this)
    }

    fun addGroup(item: SocialIntegration) = networkStateRepository.requireNetworkConnectedOrError()
            .andThen(fbGroupsRepository.checkBeamAddedToGroupSettings(item.id!!))
            .doOnSubscribe {
                view.showLoader()
            }
            .doOnSuccess {
                view.hideLoader()
            }
            .doOnError {
                view.hideLoader()
            }
            .subscribe({
                // A true result saves the group at once; a false result launches
                // AddBeamToGroupActivity with the group as the FACEBOOK_GROUP_KEY extra.
                when {
                    it -> {
                        saveIntegrationAndFinish(item)
                    }

                    else -> {
                        view.startActivityForResult(AddBeamToGroupActivity::class.java, ADD_APP_TO_GROUP_REQUEST_CODE) {
                            putExtra(FACEBOOK_GROUP_KEY, item)
                        }

                    }
                }
            }, view::handleErrorAndShowAlert)
            .register(this)

    override fun addGroupClicked(item: SocialIntegration) = addGroupSubject.onNext(item)

    private fun saveIntegrationAndFinish(integration: SocialIntegration) {
        analyticsRepository.logEvent(EventType.ADD_INTEGRATION, EventParameter.FACEBOOK_GROUP)

        integrationsRepository.addIntegration(integration)
        view.activity.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK reply to this request code is handled. The group is read back from the
        // same key used at launch, and a missing intent, extras or parcelable throws.
        if (requestCode == ADD_APP_TO_GROUP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val facebookGroup = data!!.extras!!.getParcelable<SocialIntegration>(FACEBOOK_GROUP_KEY)
            saveIntegrationAndFinish(facebookGroup!!)
        }
    }

    companion object {
        const val ADD_APP_TO_GROUP_REQUEST_CODE = 4123
        const val FACEBOOK_GROUP_KEY = "facebookGroupKey"
    }
}
