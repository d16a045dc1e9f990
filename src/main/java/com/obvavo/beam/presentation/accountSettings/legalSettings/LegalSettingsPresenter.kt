/*
 * Drives the legal information screen: on bind it fills the view with three fixed link items, and
 * when one is tapped it maps that item's title resource to an action. The privacy policy and terms
 * links first require a network connection, then open a web view with a URL read from the config
 * repository. The licences link calls the view directly, with no network check. Failures go to the
 * view's error alert.
 */
package com.obvavo.beam.presentation.accountSettings.legalSettings

import android.os.Bundle
import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.webView.WebViewActivity
import com.obvavo.beam.presentation.webView.WebViewModel
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName

class LegalSettingsPresenter(
    private val fbConfigRepository: FirebaseConfigRepository,
    private val networkStateRepository: NetworkStateRepository,
    analyticsRepository: AnalyticsRepository
) :
    BaseAnalyticsPresenter<LegalSettingsContract.View>(analyticsRepository, ScreenName.LEGAL_INFORMATION),
    LegalSettingsContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)

        // loadLinks runs after super.bind, so the same three items are pushed to the view every
        // time bind is called.
        loadLinks()
    }

    /**
     * The order here is the order shown on screen. The title resource ids also act as keys in
     * openMenu, so a new entry needs a matching branch there.
     */
    private fun loadLinks() = view.setData(listOf(
        AccountSettingsContract.Link(R.string.privacy_policy),
        AccountSettingsContract.Link(R.string.beam_terms),
        AccountSettingsContract.Link(R.string.open_source_licences)
    ))

    override fun openMenu(item: AccountSettingsContract.Link) {
        // The when has no else branch, so a title other than these three falls through and nothing
        // happens.
        when (item.titleResId) {
            R.string.privacy_policy -> openPrivacyPolicy()
            R.string.beam_terms -> openTermsOfService()
            R.string.open_source_licences -> view.openLicences()
        }
    }

    /**
     * The web view opens only in the success callback, after the network requirement completes. If
     * it fails, handleErrorAndShowAlert receives the error and no page opens. The subscription is
     * then passed to register with this presenter.
     */
    private fun openPrivacyPolicy() =
        networkStateRepository
            .requireNetworkConnectedOrError()
            .subscribe(
                {
                    WebViewActivity.openWebView(
                        view,
                        WebViewModel(
                            fbConfigRepository.privacyPolicySocialAdsUrl,
                            R.string.privacy_policy,
                            ScreenName.PRIVACY_POLICY
                        )
                    )
                },
                view::handleErrorAndShowAlert
            )
            .register(this)

    /**
     * Same flow as openPrivacyPolicy, differing only in the terms URL, the title and the screen
     * name given to the web view.
     */
    private fun openTermsOfService() =
        networkStateRepository
            .requireNetworkConnectedOrError()
            .subscribe(
                {
                    WebViewActivity.openWebView(
                        view,
                        WebViewModel(
                            fbConfigRepository.termsOfServiceSocialAdsUrl,
                            R.string.beam_terms,
                            ScreenName.BEAM_TERMS
                        )
                    )
                },
                view::handleErrorAndShowAlert
            )
            .register(this)
}
