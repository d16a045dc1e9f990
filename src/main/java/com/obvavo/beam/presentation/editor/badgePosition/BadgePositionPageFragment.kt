/*
 * Shows four corner toggles for badge placement and forwards each tap to the injected presenter as
 * a BadgePosition. The presenter updates the display through selectPosition, which checks only the
 * matching toggle, and through blockButtons, which disables all four.
 */
package com.obvavo.beam.presentation.editor.badgePosition

import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.repositories.templates.BadgePosition
import kotlinx.android.synthetic.main.fragment_badge_position_page.*
import org.koin.android.ext.android.inject

class BadgePositionPageFragment :
	BaseFragment<BadgePositionPageContract.View, BadgePositionPageContract.Presenter>(),
	BadgePositionPageContract.View {

	private val presenterLazy = inject<BadgePositionPageContract.Presenter>()

	override val layoutId = R.layout.fragment_badge_position_page

	override fun onViewBound() {
		leftTop.setOnClickListener { presenter.changePosition(BadgePosition.TOP_LEFT) }
		rightTop.setOnClickListener { presenter.changePosition(BadgePosition.TOP_RIGHT) }
		leftBottom.setOnClickListener { presenter.changePosition(BadgePosition.BOTTOM_LEFT) }
		rightBottom.setOnClickListener { presenter.changePosition(BadgePosition.BOTTOM_RIGHT) }
	}

	/**
	 * Every toggle is written on each call, so the previously chosen corner is unchecked when a
	 * new one is selected.
	 */
	override fun selectPosition(position: BadgePosition) {
		leftTop.isChecked = position == BadgePosition.TOP_LEFT
		rightTop.isChecked = position == BadgePosition.TOP_RIGHT
		leftBottom.isChecked = position == BadgePosition.BOTTOM_LEFT
		rightBottom.isChecked = position == BadgePosition.BOTTOM_RIGHT
	}

	override fun blockButtons(block: Boolean) {
		arrayOf(leftTop, rightTop, leftBottom, rightBottom).forEach {
			// Checks are cleared only when blocking; unblocking re-enables the toggles but leaves
			// them unchecked until selectPosition runs again.
			if (block) it.isChecked = false
			it.isEnabled = !block
		}
	}

	override val presenter: BadgePositionPageContract.Presenter
		get() = presenterLazy.value
}
