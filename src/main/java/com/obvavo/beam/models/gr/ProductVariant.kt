/*
 * Describes one product variant with its images, parcels it and converts it into a local Product
 * for display. writeToParcel writes five strings, then the image count and each image; Creator
 * reads them back in that order and hands each image to ProductVariantImage.CREATOR.
 */
package com.obvavo.beam.models.gr

import android.os.Parcel
import android.os.Parcelable
import com.obvavo.beam.models.local.Product
import java.text.NumberFormat

data class ProductVariant(

        val variantId: String,
        val name: String,
        val price: String,
        val priceTax: String,
        val description: String,
        val images: List<ProductVariantImage>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductVariant> = Creator()
    }

    class Creator : Parcelable.Creator<ProductVariant> {
        override fun createFromParcel(parcel: Parcel) = ProductVariant(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                ArrayList<ProductVariantImage>().apply {
                    // The count is read once, when the range is built, so it must be the int
                    // written just before the images.
                    for (i in 0 until parcel.readInt())
                        add(ProductVariantImage.CREATOR.createFromParcel(parcel))
                }
        )

        override fun newArray(size: Int) = arrayOfNulls<ProductVariant>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(variantId)
        parcel.writeString(name)
        parcel.writeString(price)
        parcel.writeString(priceTax)
        parcel.writeString(description)
        parcel.writeInt(images.size)
        for (image in images)
            image.writeToParcel(parcel, 0)
    }

    fun toProduct(format: NumberFormat) = Product(
            id = variantId,
            name = name,
            price = format.format(price.toDouble()),
            imageUrl = images.firstOrNull()?.src
    )
}
