/*
 * Bundles an optional currency with the product variants offered for sale and parcels them. The
 * currency goes first, then the variant count, then each variant, which ProductVariant.CREATOR
 * reads back in turn.
 */
package com.obvavo.beam.models.gr

import android.os.Parcel
import android.os.Parcelable

data class SalesSettings(

        val currency: String?,
        val productVariants: List<ProductVariant>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SalesSettings> = Creator()
    }

    class Creator : Parcelable.Creator<SalesSettings> {
        override fun createFromParcel(parcel: Parcel) = SalesSettings(
                parcel.readString(),
                ArrayList<ProductVariant>().apply {
                    for (i in 0 until parcel.readInt())
                        add(ProductVariant.CREATOR.createFromParcel(parcel))
                }
        )

        override fun newArray(size: Int) = arrayOfNulls<SalesSettings>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(currency)
        parcel.writeInt(productVariants.size)
        for (productVariant in productVariants)
            productVariant.writeToParcel(parcel, 0)
    }
}
