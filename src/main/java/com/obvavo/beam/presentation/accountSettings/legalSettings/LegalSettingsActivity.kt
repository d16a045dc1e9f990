/*
 * Shows the legal information settings screen as a list of link rows, and sends each tap to the
 * injected presenter. The presenter fills the rows through setData. When the presenter asks, the
 * view opens the open source licences menu.
 */
package com.obvavo.beam.presentation.accountSettings.legalSettings

import android.content.Intent
import android.view.View
import com.obvavo.beam.R
import com.obvavo.beam.extensions.attachDefaultHorizontalDivider
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.tools.SimpleStableIdAdapter
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import kotlinx.android.synthetic.main.activity_nested_settings.*
import net.idik.lib.slimadapter.SlimAdapter
import org.koin.android.ext.android.inject

class LegalSettingsActivity : BaseActivity<LegalSettingsContract.View, LegalSettingsContract.Presenter>(),
    LegalSettingsContract.View {

    override val presenter: LegalSettingsContract.Presenter by inject()

    override val layoutId: Int = R.layout.activity_nested_settings

    /**
     * The adapter is created once per activity. setData replaces its contents, and because
     * enableDiff is turned on below, each new list is compared against the rows already shown.
     */
    private val adapter = SlimAdapter.create(SimpleStableIdAdapter::class.java)

    override fun onViewBound(): Unit = with(adapter) {
        setupActionBar(R.string.legal_information)

        nestedSettingsList.attachDefaultHorizontalDivider(this)

        // Only AccountSettingsContract.Link items get a row layout. Each row shows the item's
        // title resource and passes the tapped item back to the presenter, which picks the action
        // from that title.
        register<AccountSettingsContract.Link>(R.layout.item_settings_link) { item, injector ->
            injector.text(R.id.linkTitle, item.titleResId)
                .clicked(
                    R.id.linkContainer,
                    View.OnClickListener {
                        presenter.openMenu(item)
                    }
                )
        }

        enableDiff().attachTo(nestedSettingsList)
    }

    override fun setData(settingsItems: List<Any>) {
        adapter.updateData(settingsItems)
    }

    override fun openLicences() = startActivity(Intent(activity, OssLicensesMenuActivity::class.java))
}
