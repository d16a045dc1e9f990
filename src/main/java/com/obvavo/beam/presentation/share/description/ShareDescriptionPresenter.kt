/*
 * Drives the share description editor screen. On bind it fills the view's text from the launch
 * extras, then subscribes to the repository's link and description streams and to the restored
 * active animation, and passes each subscription to register with this presenter. Links and
 * descriptions emitted later are appended to the view. The add-content click logs one of two
 * events, chosen by the same funnel check used when loading the sheet, before showing the sheet.
 * Done returns whatever text the view holds at that moment.
 */
package com.obvavo.beam.presentation.share.description

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.ShareDescriptionRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.bodymovin.models.Animation
import io.reactivex.functions.Consumer

class ShareDescriptionPresenter(
    private val activeAnimationRepository: ActiveAnimationRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val shareDescriptionRepository: ShareDescriptionRepository
) : BaseAnalyticsPresenter<ShareDescriptionContract.View>(
    analyticsRepository,
    ScreenName.SHARE_DESCRIPTION_EDITOR
), ShareDescriptionContract.Presenter {

    companion object {
        const val KEY_DESCRIPTION = "description"
    }

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // extras!! throws if the screen is started without extras, while a missing key only yields
        // an empty description.
        view.description = extras!!.getString(KEY_DESCRIPTION, "")
        shareDescriptionRepository
            .getUrlObservable()
            .subscribe(view::addLink, view::handleErrorAndShowToast)
            .register(this)

        shareDescriptionRepository
            .getDescriptionObservable()
            .subscribe(view::addDescription, view::handleErrorAndShowToast)
            .register(this)

        // The bottom sheet is loaded only after restoreAnimation emits, because hasFunnel is read
        // from productsSourceInfo at that point; a failure here shows an alert and goes back
        // instead of a toast.
        activeAnimationRepository.restoreAnimation()
            .subscribe(Consumer<Animation> {
                view.loadBottomSheet(activeAnimationRepository.productsSourceInfo.hasFunnel()) },
                view::handleErrorAndShowAlertAndBack)
            .register(this)
    }

    override fun onAddContentClick() {
        analyticsRepository.logEvent(if(activeAnimationRepository.productsSourceInfo.hasFunnel()) {
            EventType.ADD_TO_DESCRIPTION
        } else {
            EventType.AF_MARKETING_SLOGAN_ADD
        })

        view.showBottomSheet()
    }

    override fun doneClick() {
        view.finishWithResult(view.description)
    }
}
