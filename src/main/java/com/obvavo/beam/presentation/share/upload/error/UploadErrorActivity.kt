/*
 * Lists the integrations whose upload failed and offers a retry button. onViewBound wires the
 * button to the presenter, configures the list and registers the row binder. The presenter then
 * pushes data through showIntegrations, which sets a pluralized count header and replaces the
 * rows. Each row's info button opens a dialog with that item's own message, and close hands
 * RESULT_OK back to the launching screen before finishing.
 */
package com.obvavo.beam.presentation.share.upload.error

import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.loadSocialProfileImage
import com.obvavo.beam.extensions.showDescription
import com.obvavo.beam.extensions.showError
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.share.upload.UploadContract
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.activity_upload_error.*
import net.idik.lib.slimadapter.SlimAdapter
import org.koin.android.ext.android.inject

class UploadErrorActivity : BaseActivity<UploadErrorContract.View, UploadErrorContract.Presenter>(), UploadErrorContract.View {

    /**
     * A single adapter holds the rows for the activity's lifetime; setupAdapter registers the row
     * type and attaches the adapter to integrationsList.
     */
    private val adapter = SlimAdapter.create()

    override val layoutId: Int = R.layout.activity_upload_error
    override val presenter: UploadErrorContract.Presenter by inject()

    override fun onViewBound() {
        setupActionBar(R.string.error_details)

        tryAgainButtonView.setOnClickListener {
            presenter.onTryAgainClick()
        }

        integrationsList.layoutManager = LinearLayoutManager(this)
        integrationsList.addItemDecoration(HorizontalDividerItemDecoration.Builder(this).build())

        setupAdapter()
    }

    override fun close() {
        // RESULT_OK lets the caller tell a retry apart from back navigation, which leaves the
        // default RESULT_CANCELED.
        setResult(RESULT_OK)
        finish()
    }

    private fun setupAdapter() {
        // Every SocialIntegrationWithError item is bound with item_integration_error, and the
        // injector chain fills each view in that row.
        adapter.register<UploadContract.SocialIntegrationWithError>(R.layout.item_integration_error) { data, injector ->
            val integration = data.integration
            injector
                    .text(R.id.name, integration.name)
                    .showDescription(R.id.description, integration.type)
                    .image(R.id.networkIconView, integration.type.iconRes)
                    .loadSocialProfileImage(R.id.photoView, integration.imgUrl)
                    .clicked(R.id.errorInfoButtonView) {
                        // The lambda captures this row's data, so each button shows its own item's
                        // error.
                        showErrorDialog(data.message)
                    }
        }.attachTo(integrationsList)
    }

    private fun showErrorDialog(message: String) {
        MaterialDialog(this@UploadErrorActivity)
                .showError(message)
    }

    override fun showIntegrations(integrations: List<UploadContract.SocialIntegrationWithError>) {
        // The size both picks the plural form and fills the format argument; for example, 3 items
        // selects the "other" form and shows 3.
        statusView.text = resources.getQuantityString(
                R.plurals.we_met_a_problem,
                integrations.size,
                integrations.size
        )

        // updateData replaces the whole list rather than appending to it.
        adapter.updateData(integrations)
    }

}
