/*
 * Shows a URL in a WebView under a titled action bar, driven by a Koin-injected presenter.
 * openWebView packs a WebViewModel into the launch intent under the key the presenter reads back
 * before calling openUrl and setupTitle.
 */
package com.obvavo.beam.presentation.webView

import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.base.MvpView
import kotlinx.android.synthetic.main.activity_terms.*
import org.koin.android.ext.android.inject

class WebViewActivity : BaseActivity<WebViewContract.View, WebViewContract.Presenter>(), WebViewContract.View {

    override val presenter: WebViewContract.Presenter by inject()

    override val layoutId: Int = R.layout.activity_terms

    override fun onViewBound() {
        // JavaScript and file access are on, but pages loaded from file URLs may not read other
        // files or origins.
        webView.settings.apply {
            javaScriptEnabled = true
            allowContentAccess = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }
    }

    override fun openUrl(urlString: String) {
        webView.loadUrl(urlString)
    }

    override fun setupTitle(nameRes: Int) {
        setupActionBar(nameRes, true)
    }

    companion object {
        fun openWebView(view: MvpView<*>, model: WebViewModel) {
            view.startActivity(WebViewActivity::class.java) {
                putExtra(WebViewPresenter.WEB_VIEW_MODEL_EXTRA_KEY, model)
            }
        }
    }
}
