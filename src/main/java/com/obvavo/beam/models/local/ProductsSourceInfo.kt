/*
 * Records where products come from (an auto-funnel, Etsy, a GR shop or a webinar) and carries this
 * across a Parcel. The companion builds it from funnel details or a Beam. The helper checks return
 * false when data is missing.
 */
package com.obvavo.beam.models.local

import android.os.Parcel
import android.os.Parcelable
import com.obvavo.beam.models.database.AutoFunnelInfo
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.database.HasProductsSourceInfo
import com.obvavo.beam.models.gr.GrFunnelDetails
import com.obvavo.beam.models.gr.Webinar

data class ProductsSourceInfo(val autoFunnelInfo: AutoFunnelInfo? = null,
                              val fromEtsy: Boolean = false,
                              val grShopId: String? = null,
                              val webinar: Webinar? = null) : Parcelable {

    fun hasFunnel() = autoFunnelInfo?.isNotEmpty() ?: false
    fun isSalesType() = autoFunnelInfo?.isSalesType() ?: false
    fun hasGrShop() = grShopId != null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes in the order flag, funnel, Etsy int, shop id, flag, webinar, and createFromParcel
        // reads in the same order.
        if (autoFunnelInfo != null) {
            parcel.writeInt(1)
            parcel.writeParcelable(autoFunnelInfo, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (fromEtsy) 1 else 0)
        parcel.writeString(grShopId)
        if (webinar != null) {
            parcel.writeInt(1)
            // The webinar is written inline with no class name, so it is read back directly
            // through Webinar.CREATOR, not through readParcelable.
            webinar.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductsSourceInfo> = object : Parcelable.Creator<ProductsSourceInfo> {
            override fun createFromParcel(source: Parcel): ProductsSourceInfo = ProductsSourceInfo(
                    if (source.readInt() != 0) source.readParcelable<AutoFunnelInfo>(AutoFunnelInfo::class.java.classLoader) else null,
                    source.readInt() != 0,
                    source.readString(),
                    if (source.readInt() != 0) Webinar.CREATOR.createFromParcel(source) else null
            )

            override fun newArray(size: Int): Array<ProductsSourceInfo?> = arrayOfNulls(size)
        }

        val EMPTY = ProductsSourceInfo()

        /**
         * A null funnelDetails is still passed to AutoFunnelInfo.createFromGrFunnelDetails, and
         * the webinar becomes null.
         */
        fun createFrom(funnelDetails: GrFunnelDetails?): ProductsSourceInfo =
                ProductsSourceInfo(
                        autoFunnelInfo = AutoFunnelInfo.createFromGrFunnelDetails(funnelDetails),
                        webinar = funnelDetails?.webinar
                )

        /**
         * Only Beams that implement HasProductsSourceInfo supply their own info. Any other Beam
         * gets all defaults, which equals EMPTY.
         */
        fun createFrom(beam: Beam): ProductsSourceInfo = when (beam) {
            is HasProductsSourceInfo -> beam.createProductsSourceInfo()
            else -> ProductsSourceInfo()
        }
    }
}
