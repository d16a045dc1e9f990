/*
 * Reuses the shared badge page screen, injecting BadgeSettingsPagePresenter lazily through Koin.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.badgeSettings.badgeSettingsPage

import com.obvavo.beam.presentation.editor.baseBadge.BaseBadgePageFragment
import org.koin.android.ext.android.inject

class BadgeSettingsPageFragment : BaseBadgePageFragment() {
    override val presenter by inject<BadgeSettingsPagePresenter>()
}
