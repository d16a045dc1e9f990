/*
 * Describes one connected social account, stored in Firebase and parcelled between Android
 * components. key and isAvailableToChangeSettings stay app-only through @Exclude. The type is
 * stored as a raw string under the "type" field, and the type getter turns it into a SocialType.
 * writeToParcel and CREATOR share a fixed field order, with booleans written as ints.
 */
package com.obvavo.beam.models.database

import android.os.Parcel
import android.os.Parcelable
import com.obvavo.beam.models.local.SocialType
import com.google.firebase.database.Exclude
import com.google.firebase.database.PropertyName

data class SocialIntegration(
    /**
     * This field is only available in the app.
     * It is not saved in Firebase.
     */
    @get:Exclude
    override var key: String = "",
    var name: String = "",
    @get:PropertyName(TYPE_KEY)
    @set:PropertyName(TYPE_KEY)
    var typeString: String = "",
    var imgUrl: String? = null,
    var id: String? = null,
    var token: String? = null,
    var enabled: Boolean = true,
    /**
     * It is not saved in Firebase.
     */
    @get:Exclude
    @set:Exclude
    var isAvailableToChangeSettings: Boolean = true
) : Parcelable, HasKey {

    /**
     * Excluded so Firebase does not store this derived value. Unrecognised or empty strings give
     * UNKNOWN instead of throwing, so "" becomes SocialType.UNKNOWN.
     */
    @get:Exclude
    val type: SocialType
        get() = try {
            SocialType.valueOf(typeString)
        } catch (e: IllegalArgumentException) {
            SocialType.UNKNOWN
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match createFromParcel exactly. The nullable imgUrl, id and token are
     * written as they are and read back as nullable.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(name)
        parcel.writeString(typeString)
        parcel.writeString(imgUrl)
        parcel.writeString(id)
        parcel.writeString(token)
        // A boolean is written as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (enabled) 1 else 0)
        parcel.writeInt(if (isAvailableToChangeSettings) 1 else 0)
    }

    companion object {
        /**
         * The database field name that typeString maps to, through PropertyName on both its getter
         * and its setter.
         */
        const val TYPE_KEY = "type"

        @JvmField
        val CREATOR: Parcelable.Creator<SocialIntegration> = object : Parcelable.Creator<SocialIntegration> {
            override fun createFromParcel(parcel: Parcel): SocialIntegration {
                // key, name and typeString use !! because writeToParcel always writes them from
                // non-null Strings.
                return SocialIntegration(
                    key = parcel.readString()!!,
                    name = parcel.readString()!!,
                    typeString = parcel.readString()!!,
                    imgUrl = parcel.readString(),
                    id = parcel.readString(),
                    token = parcel.readString(),
                    enabled = parcel.readInt() != 0,
                    isAvailableToChangeSettings = parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<SocialIntegration?> = arrayOfNulls(size)
        }
    }
}
