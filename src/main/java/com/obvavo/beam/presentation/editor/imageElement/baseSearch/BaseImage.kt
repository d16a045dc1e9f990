/*
 * Holds an image record that Android can pass through a Parcel. writeToParcel writes the fields in
 * declaration order, and the nested Creator reads them back in exactly that order, so adding,
 * removing or reordering a field means changing both. Nullable strings are written directly. The
 * nullable color is written as a flag Int, followed by the value only when the flag is 1. CREATOR
 * exposes the Creator as a static field, which is where the Android framework looks it up.
 */
package com.obvavo.beam.presentation.editor.imageElement.baseSearch

import android.os.Parcel
import android.os.Parcelable

data class BaseImage(
        val id: String? = null,
        val width: Int,
        val height: Int,
        val thumbUrl: String,
        val description: String? = null,
        val userName: String? = null,
        val fullImageUrl: String,
        val link: String? = null,
        val color: Int? = null) : Parcelable {

    class Creator : Parcelable.Creator<BaseImage> {
        override fun createFromParcel(parcel: Parcel): BaseImage {
            return BaseImage(
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    // presence flag precedes the optional color value
                    if (parcel.readInt() != 0) parcel.readInt() else null)
        }

        override fun newArray(size: Int): Array<BaseImage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseImage> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(thumbUrl)
        parcel.writeString(description)
        parcel.writeString(userName)
        parcel.writeString(fullImageUrl)
        parcel.writeString(link)
        // Example: color 255 writes 1 then 255, while a null color writes only 0.
        if (color != null) {
            parcel.writeInt(1)
            parcel.writeInt(color)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
