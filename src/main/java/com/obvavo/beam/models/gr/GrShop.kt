/*
 * Represents a shop as a products source and makes it Parcelable, so it can be passed between
 * Android components. The source id is the shop's shopId, and the shop has no icon. writeToParcel
 * and the private Parcel constructor must keep the same order for all six string fields.
 */
package com.obvavo.beam.models.gr

import android.os.Parcel
import android.os.Parcelable
import com.obvavo.beam.models.local.ProductsSource
import org.joda.time.DateTime

data class GrShop(
    val shopId: String,
    override val name: String,
    val locale: String,
    val currency: String,
    val createdOn: String,
    val updatedOn: String
) : Parcelable, ProductsSource {

    override val id: String
        get() = shopId
    /**
     * Parsed again on every read. Joda's DateTime constructor expects an ISO-8601 string and
     * throws IllegalArgumentException if createdOn is not one.
     */
    override val createdOnDate: DateTime
        get() = DateTime(createdOn)
    override val iconRes: Int?
        get() = null


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GrShop> = object : Parcelable.Creator<GrShop> {
            override fun createFromParcel(source: Parcel): GrShop = GrShop(source)
            override fun newArray(size: Int): Array<GrShop?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads the strings back in exactly the order writeToParcel wrote them. Any null string fails
     * with a NullPointerException at the !! operator.
     */
    private constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(shopId)
        writeString(name)
        writeString(locale)
        writeString(currency)
        writeString(createdOn)
        writeString(updatedOn)
    }
}
