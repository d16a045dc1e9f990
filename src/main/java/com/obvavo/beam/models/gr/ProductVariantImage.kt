/*
 * Holds one variant image's id and source and parcels them as two strings.
 */
package com.obvavo.beam.models.gr

import android.os.Parcel
import android.os.Parcelable

data class ProductVariantImage(

        val imageId: String,
        val src: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductVariantImage> = Creator()
    }

    class Creator : Parcelable.Creator<ProductVariantImage> {
        /**
         * Reads imageId then src, matching writeToParcel; ProductVariant relies on this consuming
         * exactly two strings per image.
         */
        override fun createFromParcel(parcel: Parcel) = ProductVariantImage(
                parcel.readString()!!,
                parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<ProductVariantImage>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageId)
        parcel.writeString(src)
    }
}
