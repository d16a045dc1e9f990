/*
 * Binds one network's share stat into a grid cell as its icon and count.
 */
package com.obvavo.beam.presentation.dashboard

import com.obvavo.beam.R
import com.obvavo.beam.models.stats.SocialSummaryStat
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal object SocialStatInjector : SlimInjector<SocialSummaryStat> {
    override fun onInject(data: SocialSummaryStat, injector: IViewInjector<*>) {
        data.let {
            injector.image(R.id.type, it.socialType.iconRes)
                    .text(R.id.value, if (it.amount < 0) "-" else it.amount.toString())
        }
    }
}
