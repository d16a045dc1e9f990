/*
 * Supplies the shared badge page with a Koin-injected BadgePagePresenter, resolved lazily the
 * first time the presenter property is read.
 */
package com.obvavo.beam.presentation.editor.badge

import com.obvavo.beam.presentation.editor.baseBadge.BaseBadgePageFragment
import org.koin.android.ext.android.inject

class BadgePageFragment : BaseBadgePageFragment() {

    private val presenterLazy = inject<BadgePagePresenter>()

    override val presenter: BadgePagePresenter
        get() = presenterLazy.value
}
