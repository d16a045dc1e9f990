/*
 * Screen that shows the notification prompt. Its two buttons and the back key are forwarded to the
 * presenter, which drives a loading dialog through showLoader and hideLoader. Back does not close
 * the screen directly; it counts as choosing to decide later.
 */
package com.obvavo.beam.presentation.askNotification

import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.showLoader
import com.obvavo.beam.presentation.base.BaseActivity
import kotlinx.android.synthetic.main.activity_ask_notification.*
import org.koin.android.ext.android.inject

class AskNotificationActivity : BaseActivity<AskNotificationContract.View, AskNotificationContract.Presenter>(),
    AskNotificationContract.View {

    override val layoutId: Int = R.layout.activity_ask_notification

    override val presenter by inject<AskNotificationContract.Presenter>()

    private var loaderDialog: MaterialDialog? = null

    override fun onViewBound() {
        notifyMeButton.setOnClickListener { presenter.onNotifyMeClick() }
        maybeLaterButton.setOnClickListener { presenter.onMaybeLaterClick() }
    }

    /**
     * super is not called, so the screen closes only when the presenter moves on to the beam
     * details.
     */
    override fun onBackPressed() {
        presenter.onMaybeLaterClick()
    }

    override fun showLoader() {
        loaderDialog = MaterialDialog(this).showLoader()
    }

    override fun hideLoader() {
        // Does nothing if showLoader was never called.
        loaderDialog?.dismiss()
    }
}
