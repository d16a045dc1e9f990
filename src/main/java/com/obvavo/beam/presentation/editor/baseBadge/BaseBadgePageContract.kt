/*
 * MVP contract for the base badge page: the view shows a list of arbitrary items, while the
 * presenter handles creating, selecting and removing badges and exposes the current badge URL.
 */
package com.obvavo.beam.presentation.editor.baseBadge

import com.obvavo.beam.models.database.Badge
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface BaseBadgePageContract {
    interface View : MvpView<Presenter> {
        fun updateData(badges: List<Any>)
        fun notifyDataSetChange()
        fun displaySettingsDialog()
    }

    interface Presenter : MvpPresenter<View> {
        /**
         * NewBadge declares no members.
         */
        class NewBadge
        fun createNewBadge()
        fun selectBadge(badge: Badge)
        /**
         * The view asks per item whether it should appear selected.
         */
        fun shouldBeSelected(badge: Badge): Boolean
        val currentBadgeUrl: String?
        fun removeBadge(key: String)
    }
}
