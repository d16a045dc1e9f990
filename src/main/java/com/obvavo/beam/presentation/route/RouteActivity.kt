/*
 * Shows the launch routing screen and makes sure the Google Play security provider is installed
 * before any routing logic runs. A successful asynchronous install hands control to the
 * presenter's doAfterPlayServicesCheck. A user-resolvable failure shows the Play services dialog,
 * and coming back from it retries the install once in onPostResume, while other failures finish
 * the screen through the presenter. The retry button and the loader methods let the presenter
 * switch between a progress spinner and a missing-data message.
 */
package com.obvavo.beam.presentation.route

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.obvavo.beam.R
import com.obvavo.beam.extensions.setGone
import com.obvavo.beam.presentation.base.BaseActivity
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import kotlinx.android.synthetic.main.activity_route.*
import org.koin.android.ext.android.inject

class RouteActivity : BaseActivity<RouteContract.View, RouteContract.Presenter>(), RouteContract.View, ProviderInstaller.ProviderInstallListener {
    /**
     * Set when the Play services error dialog returns and cleared by the next onPostResume, so
     * each return from the dialog triggers exactly one install retry.
     */
    private var retryProviderInstall: Boolean = false

    override val presenter: RouteContract.Presenter by inject()

    override val layoutId = R.layout.activity_route

    override fun onViewBound() {
        ProviderInstaller.installIfNeededAsync(this, this)
        tryAgain.setOnClickListener {
            presenter.fetchConfigAndStartApp()
        }
    }

    override fun onProviderInstalled() {
        presenter.doAfterPlayServicesCheck()
    }

    override fun hideLoader() {
        progressBar.setGone(true)
        missingInitialData.visibility = View.VISIBLE
        tryAgain.visibility = View.VISIBLE
    }

    override fun showLoader() {
        progressBar.visibility = View.VISIBLE
        missingInitialData.visibility = View.INVISIBLE
        tryAgain.visibility = View.INVISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for this request marks a retry.
        if (requestCode == PROVIDER_INSTALL_ERROR_RESULT) {
            retryProviderInstall = true
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        if (retryProviderInstall) {
            ProviderInstaller.installIfNeededAsync(this, this)
        }
        retryProviderInstall = false
    }

    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        val availability = GoogleApiAvailability.getInstance()
        if (availability.isUserResolvableError(errorCode)) {
            // Cancelling the dialog is handled like an unrecoverable failure, which closes the
            // screen.
            availability.showErrorDialogFragment(this, errorCode, PROVIDER_INSTALL_ERROR_RESULT, DialogInterface.OnCancelListener { presenter.onProviderInstallerNotAvailable() })
        } else {
            presenter.onProviderInstallerNotAvailable()
        }
    }

    override fun startLaunchIntentAndFinish() {
        startActivity(packageManager.getLaunchIntentForPackage(packageName))
        finish()
    }

    companion object {
        private const val PROVIDER_INSTALL_ERROR_RESULT = 1
    }
}
