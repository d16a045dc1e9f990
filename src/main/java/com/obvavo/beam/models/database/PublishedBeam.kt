/*
 * PublishedBeam holds a published design's metadata, its share items keyed by string, and its
 * products-source fields. It is stored in the Firebase Realtime Database, with names set by
 * PropertyName and derived getters left out by Exclude, serialized by Jackson with those getters
 * marked JsonIgnore, and passed between Android components as a Parcelable. The private Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. createFrom builds a
 * new instance from an existing Beam and ProductsSourceInfo, leaving key, jsonStorageRef,
 * publishedAt and shareItems at their defaults.
 */
package com.obvavo.beam.models.database

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.models.local.ShareContentType
import com.google.firebase.database.Exclude
import com.google.firebase.database.PropertyName

data class PublishedBeam(
        @get:Exclude override var key: String = "",
        override var name: String = "",
        override var description: String = "",
        override var jsonStorageRef: String = "",
        @PropertyName(PUBLISHED_AT_KEY) var publishedAt: Long = 0L,
        @PropertyName(SHARE_ITEMS_KEY) var shareItems: Map<String, ShareItem> = emptyMap(),
        var shareContentType: ShareContentType = ShareContentType.IMAGE,
        override var premium: Boolean = false,
        override var width: Int = 1080,
        override var height: Int = 1080,
        override var version: Int = 0,
        override var templateId: String = "",
        override var autoFunnelInfo: AutoFunnelInfo? = null,
        override var fromEtsy: Boolean = false,
        override var grShopId: String? = null
) : Parcelable, Beam, HasNameAndDescription, HasProductsSourceInfo, HasTemplateId {

    /**
     * The cast is needed because readString returns a nullable String, so associate yields
     * Map<String?, ShareItem>. Each !! throws if the parcel holds a null string at that position.
     */
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!, // key
            parcel.readString()!!, // name
            parcel.readString()!!, // description
            parcel.readString()!!, // jsonStorageRef
            parcel.readLong(), // publishedAt
            (0 until parcel.readInt()).associate { parcel.readString() to ShareItem.CREATOR.createFromParcel(parcel) } as Map<String, ShareItem>, // shareItems (Map<String, ShareItem>)
            ShareContentType.valueOf(parcel.readString()!!), // shareContentType
            parcel.readInt() != 0, // premium
            parcel.readInt(), // width
            parcel.readInt(), // height
            parcel.readInt(), // version
            parcel.readString()!!, // templateId
            if (parcel.readInt() != 0) parcel.readParcelable<AutoFunnelInfo>(AutoFunnelInfo::class.java.classLoader) else null, // autoFunnelInfo (nullable)
            parcel.readInt() != 0, // fromEtsy
            parcel.readString() //grShopId
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(jsonStorageRef)
        parcel.writeLong(publishedAt)
        // The size must come before the entries because the reader uses it as the loop bound.
        parcel.writeInt(shareItems.size)
        shareItems.forEach {
            parcel.writeString(it.key)
            it.value.writeToParcel(parcel, 0)
        }
        // The enum is stored by name, so renaming a constant makes valueOf throw
        // IllegalArgumentException on older parcels.
        parcel.writeString(shareContentType.name)
        parcel.writeInt(if (premium) 1 else 0)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(version)
        parcel.writeString(templateId)
        autoFunnelInfo?.let {
            parcel.writeInt(1)
            parcel.writeParcelable(it, 0)
        } ?: parcel.writeInt(0)
        parcel.writeInt(if (fromEtsy) 1 else 0)
        parcel.writeString(grShopId)
    }

    override fun describeContents(): Int {
        return 0
    }

    @get:JsonIgnore
    @get:Exclude
    override val ratio get() = super<Beam>.ratio

    @get:JsonIgnore
    @get:Exclude
    override val templateKey get() = templateId

    @get:JsonIgnore
    @get:Exclude
    val shareItemsList get() = shareItems.values.toList()

    override fun createProductsSourceInfo() = super<HasProductsSourceInfo>.createProductsSourceInfo()

    override val iconDrawable get() = super<HasProductsSourceInfo>.iconDrawable

    class Creator : Parcelable.Creator<PublishedBeam> {
        override fun createFromParcel(parcel: Parcel): PublishedBeam {
            return PublishedBeam(parcel)
        }

        override fun newArray(size: Int): Array<PublishedBeam?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val PUBLISHED_AT_KEY = "publishedAt"
        const val SHARE_ITEMS_KEY = "shareItems"

        @JvmField
        val CREATOR: Parcelable.Creator<PublishedBeam> = Creator()

        /**
         * The templateId comes from beam.templateKey, and the products-source fields are copied
         * from productsSourceInfo.
         */
        fun createFrom(name: String, description: String, shareContentType: ShareContentType, beam: Beam, productsSourceInfo: ProductsSourceInfo): PublishedBeam {
            return PublishedBeam(
                    name = name,
                    description = description,
                    shareContentType = shareContentType,
                    premium = beam.premium,
                    width = beam.width,
                    height = beam.height,
                    version = beam.version,
                    templateId = beam.templateKey,
                    autoFunnelInfo = productsSourceInfo.autoFunnelInfo,
                    fromEtsy = productsSourceInfo.fromEtsy,
                    grShopId = productsSourceInfo.grShopId
            )
        }
    }
}
