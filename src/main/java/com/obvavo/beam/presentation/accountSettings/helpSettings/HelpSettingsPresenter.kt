/*
 * Drives the help screen. On bind it gives the view two links, FAQ and contact us, and it routes
 * each tap by the link's title resource. Contact us logs an analytics event and asks the view for
 * an email built from config values plus the app version, the device, the OS details and the user
 * id. FAQ first checks the network and opens a web view only on success; on error the view shows
 * an alert.
 */
package com.obvavo.beam.presentation.accountSettings.helpSettings

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.webView.WebViewActivity
import com.obvavo.beam.presentation.webView.WebViewModel
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.login.AuthStateRepository
import io.reactivex.functions.Action

class HelpSettingsPresenter(
    private val analyticsRepository: AnalyticsRepository,
    private val fbConfigRepository: FirebaseConfigRepository,
    private val authStateRepository: AuthStateRepository,
    private val networkStateRepository: NetworkStateRepository
) : BaseAnalyticsPresenter<HelpSettingsContract.View>(
    analyticsRepository,
    ScreenName.HELP
),
    HelpSettingsContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        view.setData(
            listOf(
                AccountSettingsContract.Link(R.string.faq),
                AccountSettingsContract.Link(R.string.contact_us)
            )
        )
    }

    override fun openMenu(item: AccountSettingsContract.Link) {
        // Matches on the string resource ID. An ID other than these two does nothing.
        when (item.titleResId) {
            R.string.faq -> openFaq()
            R.string.contact_us -> sendContactEmail()
        }
    }

    private fun sendContactEmail() {

        analyticsRepository.logEvent(EventType.SETTINGS, EventParameter.CONTACT_US)

        view.sendEmail(
            contactUsEmail = fbConfigRepository.contactUsEmail,
            contactUsSubject = fbConfigRepository.contactUsSubject,
            contactUsMessage = fbConfigRepository.contactUsMessage(
                appVersion = view.activity.packageManager.getPackageInfo(view.activity.packageName, 0).versionName,
                phone = "${Build.MANUFACTURER} ${Build.MODEL}",
                systemVersion = getSystemVersion(),
                uid = authStateRepository.uid
            )
        )
    }

    private fun getSystemVersion(): String {
        // On API 26 and up, a second line holds WebView details, for example "9\nname(version)".
        // Below API 26 only the release string is sent.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.VERSION.RELEASE + "\n" + getWebViewInfo() else Build.VERSION.RELEASE
    }

    /**
     * getCurrentWebViewPackage exists only from API 26, and the sole caller checks for that before
     * calling.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun getWebViewInfo(): String {
        // When no WebView package is reported, the elvis operator returns an empty string. The
        // return inside run exits getWebViewInfo directly.
        return WebView.getCurrentWebViewPackage()?.run {
            val webViewAppName = applicationInfo.name
            val webViewVersion = versionName
            return "$webViewAppName($webViewVersion)"
        } ?: ""
    }

    private fun openFaq() {
        // The web view opens only if the network check completes. Otherwise the error goes to the
        // view. The subscription is passed to the presenter through register.
        networkStateRepository.requireNetworkConnectedOrError()
            .subscribe(
                Action {
                    WebViewActivity.openWebView(view, WebViewModel(fbConfigRepository.faqUrl, R.string.faq, ScreenName.FAQ))
                },
                view::handleErrorAndShowAlert
            )
            .register(this)
    }
}
