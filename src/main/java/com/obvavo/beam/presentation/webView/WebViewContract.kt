/*
 * Pairs the web-view screen's view and presenter types; the view only loads a URL and sets a
 * title.
 */
package com.obvavo.beam.presentation.webView

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface WebViewContract {
    interface View : MvpView<Presenter> {
        fun openUrl(urlString: String)
        fun setupTitle(nameRes: Int)
    }

    interface Presenter : MvpPresenter<View>
}
