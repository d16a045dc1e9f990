/*
 * Parcelable model of one font file, parcelled as its file name followed by its path. It also
 * derives names from the file name for lookup and for display.
 */
package com.obvavo.beam.models.fonts

import android.os.Parcel
import android.os.Parcelable

data class FontVariant(
    private val name: String,
    val path: String,
): Parcelable {

    /**
     * Text before the first dot, for example "Roboto-Bold.ttf" gives "Roboto-Bold"; a name with no
     * dot is returned whole.
     */
    val fullName: String
        get() = name.substringBefore(".")

    /**
     * For example "Roboto-BoldItalic.ttf" gives "Roboto-BoldItalic", then "BoldItalic", then "
     * Bold Italic", which trims to "Bold Italic". With no "-" the whole name is kept.
     */
    fun displayName() = name.replace("_", " ")
        .substringBefore(".ttf")
        .substringAfter("-")
        .replace("([A-Z])".toRegex(), " $1") // split CamelCase
        .trim()

    class Creator : Parcelable.Creator<FontVariant> {
        override fun createFromParcel(parcel: Parcel) = FontVariant(
            parcel.readString()!!,
            parcel.readString()!!,
        )

        override fun newArray(size: Int): Array<FontVariant?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(path)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FontVariant> = Creator()
    }
}
