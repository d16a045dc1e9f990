/*
 * Hosts the badge settings screen. Its presenter is injected lazily through Koin, and its layout
 * comes from activity_badge_settings. Once the view is bound, it titles the action bar with the
 * default badge string. It then puts a badge page fragment into the container, and that fragment
 * handles badge choice.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.badgeSettings

import com.obvavo.beam.R
import com.obvavo.beam.presentation.accountSettings.brandSettings.badgeSettings.badgeSettingsPage.BadgeSettingsPageFragment
import com.obvavo.beam.presentation.base.BaseActivity
import org.koin.android.ext.android.inject

class BadgeSettingsActivity : BaseActivity<BadgeSettingsContract.View, BadgeSettingsContract.Presenter>(), BadgeSettingsContract.View {
    override val presenter by inject<BadgeSettingsContract.Presenter>()
    override val layoutId = R.layout.activity_badge_settings

    override fun onViewBound() {
        setupActionBar(R.string.default_badge)
        // Replace swaps out any fragment already in the container, so only one page fragment stays
        // attached.
        supportFragmentManager.beginTransaction().replace(R.id.container, BadgeSettingsPageFragment()).commit()
    }
}
