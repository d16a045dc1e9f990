/*
 * Identifies an autofunnel by an id and a type string. Companion helpers sort a type into the
 * sales, webinar or lead group and map it to a drawable. Instances are parcelable, and the
 * instance helpers are marked to stay out of Firebase and Jackson serialization.
 */
package com.obvavo.beam.models.database

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.obvavo.beam.R
import com.obvavo.beam.models.gr.GrFunnelDetails
import com.google.firebase.database.Exclude
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AutoFunnelInfo (
    var autofunnelId: String = "",
    var autofunnelType: String = ""
) : Parcelable {
    @JsonIgnore
    @Exclude
    fun isNotEmpty() = autofunnelId.isNotEmpty() && autofunnelType.isNotEmpty()

    @JsonIgnore
    @Exclude
    fun isSalesType() = isSalesType(autofunnelType)

    companion object {
        private const val TYPE_SALES = "sales"
        private const val TYPE_QUICK_SALES = "sales_quick"
        private const val TYPE_WEBINAR_PAID = "webinar_paid"
        private const val TYPE_WEBINAR_FREE = "webinar_free"
        private const val TYPE_LEAD = "lead"

        // Null details give null; otherwise the id and type are copied over.
        fun createFromGrFunnelDetails(funnelDetails: GrFunnelDetails?) =
            funnelDetails?.run {
                AutoFunnelInfo(funnelDetails.autofunnelId, funnelDetails.type)
            }

        fun isSalesType(type: String) = type in listOf(TYPE_SALES, TYPE_QUICK_SALES)

        fun isWebinarsType(type: String) = type in listOf(TYPE_WEBINAR_PAID, TYPE_WEBINAR_FREE)

        fun isLeadType(type: String) = type == TYPE_LEAD

        // Unknown types give null, so callers must handle a missing icon; "sales_quick" shares the
        // sales icon.
        fun getIcon(type: String) = when (type) {
            TYPE_SALES, TYPE_QUICK_SALES -> R.drawable.ic_sales_funnel
            TYPE_WEBINAR_FREE, TYPE_WEBINAR_PAID -> R.drawable.ic_webinar_funnel
            TYPE_LEAD -> R.drawable.ic_lead_funnel
            else -> null
        }

        // Accepts exactly the five type constants, the same set that getIcon maps to a non-null
        // drawable.
        fun isSupportedType(type: String) =
            type in listOf(TYPE_QUICK_SALES, TYPE_SALES, TYPE_LEAD, TYPE_WEBINAR_FREE,
                TYPE_WEBINAR_PAID)
    }
}
