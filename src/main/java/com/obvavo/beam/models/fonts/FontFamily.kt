/*
 * Parcelable model of a font family: a name plus its list of variants. writeToParcel writes the
 * name, then the variant count, then each variant in turn, and Creator reads them back in that
 * same order, so the two sides must change together.
 */
package com.obvavo.beam.models.fonts

import android.os.Parcel
import android.os.Parcelable

data class FontFamily(
    val name: String,
    val variants: List<FontVariant>,
): Parcelable {

    class Creator : Parcelable.Creator<FontFamily> {
        override fun createFromParcel(parcel: Parcel) = FontFamily(
            parcel.readString()!!,
            mutableListOf<FontVariant>().apply {
                // Reads back exactly as many variants as the count written; each variant reads its
                // own two strings, so list order is kept.
                repeat(parcel.readInt()) { add(FontVariant.CREATOR.createFromParcel(parcel)) }
            }
        )

        override fun newArray(size: Int): Array<FontFamily?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(variants.size)
        variants.forEach { it.writeToParcel(parcel, 0) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FontFamily> = Creator()
    }
}
