/*
 * Holds one shared post as a record that Firebase Realtime Database maps by property and that
 * Android passes between components as a Parcelable. Every constructor parameter has a default, so
 * Kotlin also emits the no-argument constructor that Firebase needs to build objects.
 * writeToParcel and CREATOR must handle the same five fields in the same order, with the two enums
 * carried as their constant names.
 */
package com.obvavo.beam.models.database

import android.os.Parcel
import android.os.Parcelable
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.models.local.SocialType
import com.google.firebase.database.Exclude
import com.google.firebase.database.PropertyName

data class ShareItem(
        var id: String = "",
        var integrationId: String = "",
        var contentType: ShareContentType = ShareContentType.IMAGE,
        var socialType: SocialType = SocialType.FB,
        @field:PropertyName(PUBLISHED_AT_KEY)
        var publishedAt: Long = 0
) : Parcelable {

    @Exclude
    private var isIdNotProvidedFlag = false

    fun setIdNotProvided(isIdNotProvided : Boolean) {
        isIdNotProvidedFlag = isIdNotProvided
    }

    fun isIdNotProvided(): Boolean {
        return id == ID_NOT_PROVIDED
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(id)
            writeString(integrationId)
            // Enums travel as their names, so the reading side needs a constant with exactly this
            // name, or valueOf throws IllegalArgumentException.
            writeString(contentType.name)
            writeString(socialType.name)
            writeLong(publishedAt)
        }
    }

    companion object {
        /**
         * Sentinel id: isIdNotProvided returns true only when id equals this exact string.
         */
        const val ID_NOT_PROVIDED = "ID_NOT_PROVIDED"
        const val PUBLISHED_AT_KEY = "publishedAt"

        @JvmField
        val CREATOR: Parcelable.Creator<ShareItem> = object : Parcelable.Creator<ShareItem> {
            override fun createFromParcel(parcel: Parcel): ShareItem {
                // Reads in the write order (id, integrationId, contentType, socialType,
                // publishedAt); any null string makes the !! throw NullPointerException.
                return ShareItem(
                        id = parcel.readString()!!,
                        integrationId = parcel.readString()!!,
                        contentType = ShareContentType.valueOf(parcel.readString()!!),
                        socialType = SocialType.valueOf(parcel.readString()!!),
                        publishedAt = parcel.readLong())
            }

            override fun newArray(size: Int): Array<ShareItem?> = arrayOfNulls(size)
        }
    }
}
