/*
 * Presenter base that reports screenName to analytics against the view's activity, both when bound
 * and on every resume.
 */
package com.obvavo.beam.presentation.base

import android.os.Bundle
import androidx.annotation.CallSuper
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ScreenName

abstract class BaseAnalyticsPresenter<VIEW : MvpView<*>> internal constructor(
        private val analyticsRepository: AnalyticsRepository,
        private val screenName: ScreenName
) : BasePresenter<VIEW>() {
    @CallSuper
    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        // Runs before super.bind, so the screen name is set ahead of the subclass's bind work.
        analyticsRepository.setScreenName(view.activity, screenName)
        super.bind(extras, savedInstanceState)
    }

    @CallSuper
    override fun onResume() {
        analyticsRepository.setScreenName(view.activity, screenName)
    }
}
