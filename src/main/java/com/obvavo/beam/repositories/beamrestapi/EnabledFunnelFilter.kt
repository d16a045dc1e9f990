/*
 * Rx mapping function that keeps only funnels with ENABLED status, in their original order.
 */
package com.obvavo.beam.repositories.beamrestapi

import com.obvavo.beam.models.gr.GrFunnel
import com.obvavo.beam.models.gr.GrStatus
import io.reactivex.functions.Function

internal object EnabledFunnelFilter : Function<List<GrFunnel>, List<GrFunnel>> {
    @Throws(Exception::class)
    override fun apply(funnels: List<GrFunnel>) = funnels.filter { it.status == GrStatus.ENABLED }
}
