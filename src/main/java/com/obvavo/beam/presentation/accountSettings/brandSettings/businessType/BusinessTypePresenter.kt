/*
 * Merges three repository streams (all business types, the user's type, and the user's
 * description) into one state. Each emission caches the type and description and sends the view
 * the radio rows plus a trailing Description. The action handlers only write to the settings
 * repository and log analytics. The list is redrawn only from bind's subscription.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.businessType

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.database.BusinessType
import com.obvavo.beam.repositories.database.BusinessTypeRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import io.reactivex.rxkotlin.Observables

class BusinessTypePresenter(
    private val analyticsRepository: AnalyticsRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val businessTypeRepository: BusinessTypeRepository
) : BaseAnalyticsPresenter<BusinessTypeContract.View>(analyticsRepository, ScreenName.BUSINESS_TYPE),
    BusinessTypeContract.Presenter {

    override var currentBusinessType = BusinessType.NOT_SET
    override var currentDescription = ""

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        businessTypeRepository
            .let {
                // combineLatest emits only once each of the three streams has emitted, and after
                // that on any change in any of them.
                Observables.combineLatest(
                    it.getBusinessTypes(),
                    it.observeUserBusinessType(),
                    it.observeUserBusinessTypeDescription()
                ) { businessTypes, currentBusinessType, currentDescription ->
                    BusinessTypeState(businessTypes, currentBusinessType, currentDescription)
                }
            }
            .subscribe(
                { state ->
                    this@BusinessTypePresenter.currentBusinessType = state.currentBusinessType
                    this@BusinessTypePresenter.currentDescription = state.currentDescription
                    // Example: types [A, B, OTHER] with B current give [Data(A,false),
                    // Data(B,true), Data(OTHER,false), Description]. Description stays last, which
                    // unFocusDescription relies on.
                    view.showItems(state.businessTypes.map { BusinessTypeData(it, state.currentBusinessType == it) } + Description)
                },
                view::handleErrorAndShowAlertAndBack
            )
            .register(this)

    }

    override fun onBusinessTypeSelected(data: BusinessTypeData) {
        // Cleared first, so the unFocusDescription rebind shows an empty field.
        currentDescription = ""
        view.unFocusDescription()
        // Only the first choice, made while no type is set, is logged here.
        if (currentBusinessType == BusinessType.NOT_SET) {
            analyticsRepository.logEvent(EventType.ADDED_BUSINESS_TYPE)
        }
        userSettingsRepository.updateBusinessTypeId(data.businessType.businessTypeId)
        userSettingsRepository.updateBusinessTypeOtherDescription(null)
    }

    override fun selectOtherBusinessType() {
        // Logs on every call, without the NOT_SET check. Only the type id is written; the text is
        // stored later by saveDescription.
        analyticsRepository.logEvent(EventType.ADDED_BUSINESS_TYPE)
        userSettingsRepository.updateBusinessTypeId(BusinessType.OTHER.businessTypeId)
    }

    override fun saveDescription() {
        // Empty text is stored as null. Analytics are logged only for non-empty text.
        userSettingsRepository.updateBusinessTypeOtherDescription(if (currentDescription.isEmpty()) null else currentDescription)
        if (currentDescription.isNotEmpty()) {
            analyticsRepository.logEvent(EventType.BUSINESS_TYPE_OTHER, currentDescription)
        }
    }
}
