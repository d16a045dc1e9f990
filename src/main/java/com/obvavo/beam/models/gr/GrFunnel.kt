/*
 * Parcelable model of a funnel. It keeps its raw fields and exposes them through ProductsSource:
 * id maps to autofunnelId, createdOnDate is parsed from createdOn, and the icon is looked up by
 * type. The parcel holds five strings, with the status stored as its enum name.
 */
package com.obvavo.beam.models.gr

import android.os.Parcel
import android.os.Parcelable
import com.obvavo.beam.models.database.AutoFunnelInfo
import com.obvavo.beam.models.local.ProductsSource
import org.joda.time.DateTime

data class GrFunnel(
    val autofunnelId: String,
    override val name: String,
    val status: GrStatus,
    val createdOn: String,
    val type: String,
): Parcelable, ProductsSource {
    override val id: String
        get() = autofunnelId
    /**
     * Parsed again on every access; a createdOn string that is not in ISO format throws
     * IllegalArgumentException here.
     */
    override val createdOnDate: DateTime
        get() = DateTime(createdOn)
    override val iconRes: Int?
        get() = AutoFunnelInfo.getIcon(type)

    class Creator : Parcelable.Creator<GrFunnel> {
        // Reads in the same order that writeToParcel writes: id, name, status, createdOn, type.
        override fun createFromParcel(parcel: Parcel) = GrFunnel(
            parcel.readString()!!,
            parcel.readString()!!,
            GrStatus.valueOf(parcel.readString()!!),
            parcel.readString()!!,
            parcel.readString()!!,
        )
        override fun newArray(size: Int): Array<GrFunnel?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(autofunnelId)
        parcel.writeString(name)
        // Written as the enum name, so valueOf can rebuild it; renaming a GrStatus constant breaks
        // parcels written under the old name.
        parcel.writeString(status.name)
        parcel.writeString(createdOn)
        parcel.writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GrFunnel> = Creator()
    }
}
