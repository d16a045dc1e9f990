/*
 * RxJava map step that drops funnels whose type AutoFunnelInfo.isSupportedType rejects, then sorts
 * the rest by createdOnDate, largest first.
 */
package com.obvavo.beam.presentation.create.funnelList

import com.obvavo.beam.models.database.AutoFunnelInfo
import com.obvavo.beam.models.gr.GrFunnel
import io.reactivex.functions.Function

internal object FunnelFilterSorter : Function<List<GrFunnel>, List<GrFunnel>> {
    override fun apply(unFiltered: List<GrFunnel>): List<GrFunnel> {
        return unFiltered
            .filter { AutoFunnelInfo.isSupportedType(it.type) }
            .sortedByDescending(GrFunnel::createdOnDate)
    }
}
