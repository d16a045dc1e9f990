/*
 * Implements the integration-selection screen by forwarding each list action and the Done enabled
 * state to a presenter that Koin resolves under the name "integrations_select". When the presenter
 * calls openShare, the activity adds a ShareRequirementsFragment that carries the given bundle as
 * its arguments.
 */
package com.obvavo.beam.presentation.share.selectIntegrations

import android.os.Bundle
import com.obvavo.beam.R
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.share.ShareRequirementsFragment
import org.koin.android.ext.android.inject

class SelectIntegrationsActivity : BaseSelectIntegrationsActivity<SelectIntegrationsContract.View, SelectIntegrationsContract.Presenter>(), SelectIntegrationsContract.View {

    override val presenter: SelectIntegrationsContract.Presenter by inject("integrations_select")

    override val layoutId = R.layout.activity_select_integrations

    override fun socialIntegrationClick(integration: SocialIntegration) = presenter.socialIntegrationClick(integration)
    override fun isDoneEnabled() = presenter.isDoneEnabled()
    override fun manageSocialMediaClick() = presenter.manageSocialMediaClick()
    override fun doneClick() = presenter.doneClick()

    /**
     * The fragment is added with the tag share_fragment and no container view, so it is given no
     * place in this layout; the transaction commits asynchronously.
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
