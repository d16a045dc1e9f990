/*
 * Contract for types that record where their products come from. It can pick an icon for that
 * source and copy it into a `ProductsSourceInfo`.
 */
package com.obvavo.beam.models.database

import com.obvavo.beam.R
import com.obvavo.beam.models.local.ProductsSourceInfo

interface HasProductsSourceInfo {
    var autoFunnelInfo: AutoFunnelInfo?
    var fromEtsy: Boolean

    /**
     * Etsy comes first, then a non-null `grShopId`, then the auto-funnel type's icon. It returns 0
     * when none of these applies.
     */
    val iconDrawable: Int
        get() = when {
            fromEtsy -> R.drawable.ic_etsy
            grShopId != null -> R.drawable.ic_product_gr
            else -> autoFunnelInfo?.let { AutoFunnelInfo.getIcon(it.autofunnelType) } ?: 0
        }

    var grShopId: String?

    fun createProductsSourceInfo() = ProductsSourceInfo(autoFunnelInfo?.let { AutoFunnelInfo(it.autofunnelId, it.autofunnelType) }, fromEtsy, grShopId)
}
