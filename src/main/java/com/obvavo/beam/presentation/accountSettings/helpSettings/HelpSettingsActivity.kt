/*
 * Shows the help menu as a list of tappable links and opens an email chooser when asked. Koin
 * injects the presenter, and onViewBound builds one adapter whose rows pass each tapped link to
 * presenter.openMenu. The presenter then fills the list through setData and can call sendEmail
 * back with the address, subject and body.
 */
package com.obvavo.beam.presentation.accountSettings.helpSettings

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.attachDefaultHorizontalDivider
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.tools.SimpleStableIdAdapter
import kotlinx.android.synthetic.main.activity_nested_settings.*
import net.idik.lib.slimadapter.SlimAdapter
import org.koin.android.ext.android.inject

class HelpSettingsActivity : BaseActivity<HelpSettingsContract.View, HelpSettingsContract.Presenter>(), HelpSettingsContract.View {

    override val presenter: HelpSettingsContract.Presenter by inject()
    override val layoutId = R.layout.activity_nested_settings
    /**
     * A single adapter lasts as long as the activity. It serves as both the divider target and the
     * list's adapter, so setData only needs to swap its items.
     */
    private val adapter = SlimAdapter.create(SimpleStableIdAdapter::class.java)

    override fun onViewBound() {
        setupActionBar(R.string.help)
        nestedSettingsList.attachDefaultHorizontalDivider(adapter)
        // Only AccountSettingsContract.Link has a registered row layout. Each row shows the link's
        // title resource, and tapping the container hands the same Link back to the presenter.
        adapter
            .register<AccountSettingsContract.Link>(R.layout.item_settings_link) { item, injector ->
                injector.text(R.id.linkTitle, item.titleResId)
                    .clicked(R.id.linkContainer) { presenter.openMenu(item) }
            }
            .enableDiff()
            .attachTo(nestedSettingsList)
    }

    override fun setData(settingsItems: List<Any>) {
        // Replaces the whole list. Because enableDiff was turned on, the adapter compares the new
        // items with the old ones rather than redrawing everything.
        adapter.updateData(settingsItems)
    }

    override fun sendEmail(contactUsEmail: String, contactUsSubject: String, contactUsMessage: String) {
        // With ACTION_SENDTO and a mailto URI that holds only the address, only email apps match.
        // The subject and body travel as extras.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contactUsEmail, null))
        intent.putExtra(Intent.EXTRA_TEXT, contactUsMessage)
        intent.putExtra(Intent.EXTRA_SUBJECT, contactUsSubject)
        startActivity(Intent.createChooser(intent, getString(R.string.contact_us)))
    }
}
