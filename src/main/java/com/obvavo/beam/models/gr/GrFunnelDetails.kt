/*
 * Parcelable model of a funnel's details: five required strings, with the status stored as its
 * enum name, then two optional nested objects. Each optional object is preceded by an int flag, 1
 * when present and 0 when null, so the reader knows whether to parse it. Creator must read the
 * fields in exactly the order writeToParcel writes them.
 */
package com.obvavo.beam.models.gr

import android.os.Parcel
import android.os.Parcelable

data class GrFunnelDetails(
    val autofunnelId: String,
    val type: String,
    val name: String,
    val status: GrStatus,
    val createdOn: String,
    val salesSettings: SalesSettings?,
    val webinar: Webinar?,
): Parcelable {

    class Creator : Parcelable.Creator<GrFunnelDetails> {
        override fun createFromParcel(p: Parcel) = GrFunnelDetails(
            p.readString()!!,
            p.readString()!!,
            p.readString()!!,
            GrStatus.valueOf(p.readString()!!),
            p.readString()!!,
            if (p.readInt() != 0) SalesSettings.CREATOR.createFromParcel(p) else null,
            if (p.readInt() != 0) Webinar.CREATOR.createFromParcel(p) else null,
        )
        override fun newArray(size: Int): Array<GrFunnelDetails?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(autofunnelId)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(status.name)
        parcel.writeString(createdOn)
        // The flag comes before the object; for a null field only the 0 is written, so the reader
        // must not try to parse an object after it.
        salesSettings?.let { parcel.writeInt(1); salesSettings.writeToParcel(parcel, 0) } ?: let { parcel.writeInt(0) }
        // Webinar uses the same flag scheme, written after the sales settings, so reading and
        // writing stay aligned.
        webinar?.let { parcel.writeInt(1);  webinar.writeToParcel(parcel, 0) } ?: let { parcel.writeInt(0) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GrFunnelDetails> = Creator()
    }
}
