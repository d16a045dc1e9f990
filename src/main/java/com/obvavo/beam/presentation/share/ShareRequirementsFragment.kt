/*
 * Shows as modal dialogs the requirement prompts that the presenter asks for, and sends each
 * button press back to the presenter or out of the screen. Koin injects the presenter. No layout
 * is inflated, so the fragment only hosts dialogs. Each Cancel button calls finish, which pops
 * this fragment off the back stack unless its state is already saved.
 */
package com.obvavo.beam.presentation.share

import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseFragment
import org.koin.android.ext.android.inject

class ShareRequirementsFragment : BaseFragment<ShareRequirementsContract.View, ShareRequirementsContract.Presenter>(), ShareRequirementsContract.View {

    // This fragment has no layout of its own; it only shows dialogs
    override val layoutId: Nothing? = null

    override val presenter by inject<ShareRequirementsContract.Presenter>()

    override fun onViewBound() {}

    override fun showInstallInstagramAppDialog() {
        // activity!! throws if the presenter calls in while the fragment is detached. The same
        // holds for every dialog below.
        MaterialDialog(activity!!).show {
            message(R.string.you_need_to_install_instagram_app)
            positiveButton(R.string.install) { presenter.openInstagramPlayStore() }
            negativeButton(R.string.cancel) { finish() }
        }
    }

    override fun showEnableInstagramAppDialog() {
        MaterialDialog(activity!!).show {
            message(R.string.you_need_to_enable_instagram_app)
            positiveButton(R.string.enable) { presenter.openInstagramSettings() }
            negativeButton(R.string.cancel) { finish() }
        }
    }

    override fun showInstallFacebookAppDialog() {
        MaterialDialog(activity!!).show {
            message(R.string.you_need_to_install_facebook_app)
            positiveButton(R.string.install) { presenter.openFacebookPlayStore() }
            negativeButton(R.string.cancel) { finish() }
        }
    }

    override fun showEnableFacebookAppDialog() {
        MaterialDialog(activity!!).show {
            message(R.string.you_need_to_enable_facebook_app)
            positiveButton(R.string.enable) { presenter.openFacebookSettings() }
            negativeButton(R.string.cancel) { finish() }
        }
    }

    /**
     * Install uses the same Play Store action as the missing-Facebook dialog.
     */
    override fun showFacebookLiteInstalledAppDialog() {
        MaterialDialog(activity!!).show {
            message(R.string.facebook_lite_app_installed)
            positiveButton(R.string.install) { presenter.openFacebookPlayStore() }
            negativeButton(R.string.cancel) { finish() }
        }
    }

    override fun showNoWifiCheck(shareSize: ShareSize) {
        MaterialDialog(activity!!).show {
            title(R.string.no_wifi)
            // totalSizeInMB is passed as a format argument to the string resource, so the prompt
            // shows the size of the share.
            message(text = getString(R.string.you_re_not_using_wifi_, shareSize.totalSizeInMB))
            positiveButton(R.string.continuee) { presenter.onShareConfirmedClick(shareSize) }
            negativeButton(R.string.cancel) { finish() }
        }
    }

    override fun finish() {
        // Popping after the state has been saved would throw IllegalStateException, so in that
        // case the fragment is left on the stack.
        if (!fragmentManager!!.isStateSaved) {
            fragmentManager!!.popBackStackImmediate()
        }
    }
}
