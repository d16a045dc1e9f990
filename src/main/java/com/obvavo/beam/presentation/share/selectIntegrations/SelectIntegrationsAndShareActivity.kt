/*
 * Implements the same integration-selection screen as SelectIntegrationsActivity, but resolves its
 * presenter from Koin under "integrations_select_and_share". Item clicks, manage-social-media
 * clicks and Done therefore follow that presenter's behavior. The activity uses the base class
 * layout and opens ShareRequirementsFragment in the same way when the presenter calls openShare.
 */
package com.obvavo.beam.presentation.share.selectIntegrations

import android.os.Bundle
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.share.ShareRequirementsFragment
import org.koin.android.ext.android.inject

class SelectIntegrationsAndShareActivity :
        BaseSelectIntegrationsActivity<SelectIntegrationsContract.View, SelectIntegrationsContract.Presenter>(),
        SelectIntegrationsContract.View {

    override val presenter: SelectIntegrationsContract.Presenter by inject("integrations_select_and_share")

    override fun socialIntegrationClick(integration: SocialIntegration) = presenter.socialIntegrationClick(integration)
    override fun isDoneEnabled() = presenter.isDoneEnabled()
    override fun manageSocialMediaClick() = presenter.manageSocialMediaClick()
    override fun doneClick() = presenter.doneClick()

    /**
     * Attaches the share fragment under the tag share_fragment, passing the presenter's bundle as
     * its arguments, without a container view.
     */
    override fun openShare(bundle: Bundle) {
        ShareRequirementsFragment().apply {
            arguments = bundle
        }.also { fragment ->
            supportFragmentManager.beginTransaction()
                    .add(fragment, "share_fragment")
                    .commit()
        }
    }
}
