/*
 * Reads the WebViewModel from the launch extras and has the view load its URL and set its title.
 * It then reports the screen to analytics on each resume.
 */
package com.obvavo.beam.presentation.webView

import android.os.Bundle
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository

class WebViewPresenter(
    private val analyticsRepository: AnalyticsRepository
) : BasePresenter<WebViewContract.View>(),
    WebViewContract.Presenter {
    private lateinit var webViewModel: WebViewModel

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        // Missing extras or a missing model throw here, and bind must run before onResume, which
        // reads this lateinit field.
        webViewModel = extras!!.getParcelable<WebViewModel>(WEB_VIEW_MODEL_EXTRA_KEY)!!
        view.openUrl(webViewModel.urlString)
        view.setupTitle(webViewModel.titleRes)
    }

    override fun onResume() {
        super.onResume()
        analyticsRepository.setScreenName(view.activity, webViewModel.analyticsScreenName)
    }

    companion object {
        const val WEB_VIEW_MODEL_EXTRA_KEY = "web_view_model"
    }
}
