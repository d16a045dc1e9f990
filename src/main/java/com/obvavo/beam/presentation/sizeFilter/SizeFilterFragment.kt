/*
 * Shows four template shape filter buttons and highlights at most one of them. Clicks go to the
 * injected presenter and do not change the highlight directly. The highlight changes only when the
 * presenter calls back with a value.
 */
package com.obvavo.beam.presentation.sizeFilter

import com.obvavo.beam.R
import com.obvavo.beam.extensions.setGone
import com.obvavo.beam.models.local.TemplateTypeFilter
import com.obvavo.beam.presentation.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_size_filter.*
import org.koin.android.ext.android.inject

class SizeFilterFragment : BaseFragment<SizeFilterContract.View, SizeFilterContract.Presenter>(), SizeFilterContract.View {

    override val presenter: SizeFilterContract.Presenter by inject()

    override val layoutId: Int? = R.layout.fragment_size_filter

    override fun onViewBound() {
        // Starts with ALL highlighted so a selection is visible before the presenter's first
        // callback.
        updateFilterValue(TemplateTypeFilter.ALL)

        filterAll.setOnClickListener { presenter.updateFilter(TemplateTypeFilter.ALL) }
        filterSquare.setOnClickListener { presenter.updateFilter(TemplateTypeFilter.SQUARE) }
        filterVertical.setOnClickListener { presenter.updateFilter(TemplateTypeFilter.VERTICAL) }
        filterHorizontal.setOnClickListener { presenter.updateFilter(TemplateTypeFilter.HORIZONTAL) }
    }

    override fun hideAllFormatsFilter() {
        // Hiding ALL also moves the highlight to SQUARE, so the hidden button does not stay
        // selected.
        filterAll.setGone(true)
        updateFilterValue(TemplateTypeFilter.SQUARE)
    }

    override fun updateFilterValue(typeFilter: TemplateTypeFilter) {
        // Each button's selected state is an equality test, so a single call also clears the other
        // highlights.
        filterAll.isSelected = typeFilter == TemplateTypeFilter.ALL
        filterSquare.isSelected = typeFilter == TemplateTypeFilter.SQUARE
        filterVertical.isSelected = typeFilter == TemplateTypeFilter.VERTICAL
        filterHorizontal.isSelected = typeFilter == TemplateTypeFilter.HORIZONTAL
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
