/*
 * Draft is a saved, editable beam that stores its name, description, template, canvas size,
 * version, save time and product-source details. Firebase and Jackson skip `key`, `ratio` and
 * `templateKey`, while Gson serializes `saveDate` under `SAVE_DATE_KEY`. `createFrom` starts a new
 * draft from any `Beam` plus its `ProductsSourceInfo`. `writeToParcel` and
 * `Creator.createFromParcel` must handle the same fields in the same order.
 */
package com.obvavo.beam.models.database

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.google.firebase.database.Exclude
import com.google.gson.annotations.SerializedName

data class Draft(
    @get:Exclude
    override var key: String = "",
    override var name: String = "",
    override var jsonStorageRef: String = "",
    @SerializedName(SAVE_DATE_KEY)
    var saveDate: Long = 0,
    override var templateId: String = "",
    override var premium: Boolean = false,
    override var width: Int = 1080,
    override var height: Int = 1080,
    override var version: Int = 0,
    override var description: String = "",
    override var autoFunnelInfo: AutoFunnelInfo? = null,
    override var fromEtsy: Boolean = false,
    override var grShopId: String? = null) :
    Parcelable, Beam, HasNameAndDescription,
    HasProductsSourceInfo, HasTemplateId {

    /**
     * Returns the `Beam` interface's own result, and is kept out of Jackson and Firebase output so
     * it is never stored as a field.
     */
    @get:JsonIgnore
    @get:Exclude
    override val ratio: String get() = super.ratio

    /**
     * Reads `templateId`, so a draft used as a `Beam` gives that id back as its template key.
     */
    @get:JsonIgnore
    @get:Exclude
    override val templateKey: String get() = templateId

    class Creator : Parcelable.Creator<Draft> {
        override fun createFromParcel(`in`: Parcel): Draft {
            // Reads the fields in the order `writeToParcel` writes them, and any change to one
            // must be made to the other. The `!!` reads throw on a null string, and only
            // `grShopId` is read as nullable. `autoFunnelInfo` is read only when the preceding int
            // is nonzero.
            return Draft(`in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readLong(),
                `in`.readString()!!,
                `in`.readInt() != 0,
                `in`.readInt(),
                `in`.readInt(),
                `in`.readInt(),
                `in`.readString()!!,
                if (`in`.readInt() != 0) `in`.readParcelable<AutoFunnelInfo>(AutoFunnelInfo::class.java.classLoader) else null,
                `in`.readInt() != 0,
                `in`.readString())
        }

        override fun newArray(size: Int): Array<Draft?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Draft> = Creator()

        const val SAVE_DATE_KEY = "saveDate"

        /**
         * The new draft has an empty `key` and `jsonStorageRef`, and `saveDate` is set to the
         * current time in milliseconds.
         */
        fun createFrom(beam: Beam, productsSourceInfo: ProductsSourceInfo): Draft {
            val version: Int = beam.version
            val width: Int = beam.width
            val height: Int = beam.height
            val date: Long = System.currentTimeMillis()
            val premium = beam.premium
            val templateId: String = beam.templateKey
            // A beam that lacks `HasNameAndDescription` gets an empty description here, and an
            // empty name just below.
            val description: String = when {
                beam is HasNameAndDescription -> beam.description
                else -> ""
            }
            val name: String = when (beam) {
                is HasNameAndDescription -> beam.name
                else -> ""
            }
            return Draft(
                name = name,
                saveDate = date,
                templateId = templateId,
                premium = premium,
                width = width,
                height = height,
                version = version,
                description = description,
                autoFunnelInfo = productsSourceInfo.autoFunnelInfo,
                fromEtsy = productsSourceInfo.fromEtsy,
                grShopId = productsSourceInfo.grShopId)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(name)
        parcel.writeString(jsonStorageRef)
        parcel.writeLong(saveDate)
        parcel.writeString(templateId)
        parcel.writeInt(if (premium) 1 else 0)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(version)
        parcel.writeString(description)
        // Presence marker for the nullable autoFunnelInfo
        autoFunnelInfo?.also {
            // A marker of 1 tells the reader that a parcelable follows, and 0 tells it to use null
            // without reading one.
            parcel.writeInt(1)
            parcel.writeParcelable(it, 0)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (fromEtsy) 1 else 0)
        // `grShopId` is written last and may be null, which matches the reader's final plain
        // `readString()`.
        parcel.writeString(grShopId)
    }

}
