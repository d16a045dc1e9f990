/*
 * Holds one product's display data and turns it into an Android Parcel and back. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order. Each nullable Int goes behind
 * a 1/0 presence flag.
 */
package com.obvavo.beam.models.local

import android.os.Parcel
import android.os.Parcelable

data class Product(val id: String,
                   val name: String,
                   val price: String,
                   val imageUrl: String?,
                   val thumbnailUrl: String? = imageUrl,
                   val imageWidth: Int? = null,
                   val imageHeight: Int? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(price)
        parcel.writeString(imageUrl)
        parcel.writeString(thumbnailUrl)
        // Writes 1 and then the value when it is set, or just 0 when it is null; for example,
        // width 640 writes 1, 640.
        if (imageWidth != null) {
            parcel.writeInt(1)
            parcel.writeInt(imageWidth)
        } else {
            parcel.writeInt(0)
        }
        if (imageHeight != null) {
            parcel.writeInt(1)
            parcel.writeInt(imageHeight)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = object : Parcelable.Creator<Product> {
            // The first three strings are read with !!, so a null id, name or price in the parcel
            // throws here.
            override fun createFromParcel(source: Parcel): Product = Product(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) source.readInt() else null,
                    if (source.readInt() != 0) source.readInt() else null
            )

            override fun newArray(size: Int): Array<Product?> = arrayOfNulls(size)
        }
    }
}
