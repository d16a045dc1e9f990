/*
 * Models a design template that Firebase stores and Android passes around as a Parcelable. Derived
 * getters and helper methods carry @Exclude and @JsonIgnore, so Firebase and Jackson see only the
 * stored fields. The helper methods compare slot counts, types and size to pick substitutes or
 * matching templates. writeToParcel writes each field in a fixed order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.obvavo.beam.models.database

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.obvavo.beam.repositories.database.BusinessType
import com.google.firebase.database.Exclude

/**
 * Every parameter has a default, so Kotlin also emits a no-arg constructor; key is excluded from
 * the Firebase getter, so it is not stored as a field.
 */
data class Template(
    @get:Exclude
    override var key: String = "",
    override var name: String = "",
    override var jsonStorageRef: String = "",
    override var active: Boolean = false,
    override var premium: Boolean = false,
    override var width: Int = 1080,
    override var height: Int = 1080,
    override var version: Int = 0,
    var keywords: String = "",
    var texts: String = "",
    var hashTags: Map<String, Boolean> = mapOf(),
    var businessTypes: Map<String, Boolean> = mapOf(),
    var updatedAt: Long = 0L,
    var createdAt: Long = 0L,
    var publishedAt: Long = 0L,
    var editableImagesCount: Int = 0,
    var editableTextsCount: Int = 0,
    var productCount: Int = 0,
    var productWithImagesCount: Int = 0,
    var backgroundType: BackgroundType = BackgroundType.solid,
    var templateType: TemplateType = TemplateType.simple
) : Parcelable, Activable, Beam {
    override val templateKey: String
        @Exclude
        @JsonIgnore get() = key

    override val ratio: String
        @Exclude
        @JsonIgnore get() = super.ratio

    /**
     * True when background type, template type, width and height all match and this template has
     * at least as many editable images and texts, e.g. 3 images and 4 texts here covers a template
     * with 2 and 4.
     */
    @Exclude
    @JsonIgnore
    fun isAlternativeFor(template: Template) =
        template.backgroundType == backgroundType
                && template.templateType == templateType
                && template.editableImagesCount <= editableImagesCount
                && template.editableTextsCount <= editableTextsCount
                && template.width == width && template.height == height

    /**
     * Checks only that the id is present as a key, so an entry mapped to false still counts.
     */
    @Exclude
    @JsonIgnore
    fun hasBusinessType(businessType: BusinessType) = businessTypes.containsKey(businessType.businessTypeId)

    /**
     * Images must match exactly while texts may be fewer, e.g. 2 texts and 1 image fit 3 editable
     * texts and 1 image, but 0 images do not.
     */
    @Exclude
    @JsonIgnore
    fun isMatchingFor(textsCount: Int, imagesCount: Int) =
        imagesCount == editableImagesCount && textsCount <= editableTextsCount

    /**
     * Text with no separator yields a one-element list.
     */
    @Exclude
    @JsonIgnore
    fun getKeywordList() = keywords.split(SEPARATOR)

    @Exclude
    @JsonIgnore
    fun getTextList() = texts.split(SEPARATOR)

    /**
     * Reads must follow writeToParcel's order exactly; each map is a count followed by that many
     * key and flag pairs, and !! or valueOf throw on a null string or an unknown enum name.
     */
    private constructor(p: Parcel) : this(
        key = p.readString()!!,
        name = p.readString()!!,
        jsonStorageRef = p.readString()!!,
        active = p.readInt() != 0,
        premium = p.readInt() != 0,
        width = p.readInt(),
        height = p.readInt(),
        version = p.readInt(),
        keywords = p.readString()!!,
        texts = p.readString()!!,
        hashTags = MutableList(p.readInt()) { p.readString()!! to (p.readInt() != 0) }.toMap(),
        businessTypes = MutableList(p.readInt()) { p.readString()!! to (p.readInt() != 0) }.toMap(),
        updatedAt = p.readLong(),
        createdAt = p.readLong(),
        publishedAt = p.readLong(),
        editableImagesCount = p.readInt(),
        editableTextsCount = p.readInt(),
        productCount = p.readInt(),
        productWithImagesCount = p.readInt(),
        backgroundType = BackgroundType.valueOf(p.readString()!!),
        templateType = TemplateType.valueOf(p.readString()!!)
    )

    override fun describeContents() = 0

    /**
     * Booleans go out as 1 or 0 and enums by name, matching the private constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(key)
            writeString(name)
            writeString(jsonStorageRef)
            writeInt(if (active) 1 else 0)
            writeInt(if (premium) 1 else 0)
            writeInt(width)
            writeInt(height)
            writeInt(version)
            writeString(keywords)
            writeString(texts)
            writeInt(hashTags.size)
            hashTags.forEach {
                writeString(it.key)
                writeInt(if (it.value) 1 else 0)
            }
            writeInt(businessTypes.size)
            businessTypes.forEach {
                writeString(it.key)
                writeInt(if (it.value) 1 else 0)
            }
            writeLong(updatedAt)
            writeLong(createdAt)
            writeLong(publishedAt)
            writeInt(editableImagesCount)
            writeInt(editableTextsCount)
            writeInt(productCount)
            writeInt(productWithImagesCount)
            writeString(backgroundType.name)
            writeString(templateType.name)
        }
    }

    class Creator : Parcelable.Creator<Template> {
        override fun createFromParcel(source: Parcel) = Template(source)
        override fun newArray(size: Int): Array<Template?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()

        /**
         * Joins entries in keywords and texts.
         */
        private const val SEPARATOR = "|"
    }
}
