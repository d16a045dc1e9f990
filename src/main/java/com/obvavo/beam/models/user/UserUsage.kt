/*
 * Holds a user's usage counters and epoch-millisecond timestamps, read and written by Firebase,
 * where two fields use explicit property names. The same object crosses Android components as a
 * Parcelable. Creator reads the fields back in exactly the order writeToParcel writes them. Date
 * helpers wrap the stored milliseconds in Joda DateTime.
 */
package com.obvavo.beam.models.user

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.PropertyName

import org.joda.time.DateTime

data class UserUsage(
    var accountCreatedAt: Long = 0,
    var draftsAdded: Int = 0,
    var draftsDeleted: Int = 0,
    var lastPublishedAt: Long? = null,
    var integrationsAdded: Int = 0,
    var integrationsDeleted: Int = 0,
    var publishedAdded: Int = 0,
    var publishedDeleted: Int = 0,
    @field:PropertyName(FREE_TO_PRO_FIELD_NAME)
    var freeToProNotificationDisplayCount: Int = 0,
    @field:PropertyName(NOTIFICATIONS_TOTAL_DISPLAY_COUNT)
    var notificationsTotalDisplayCount: Int = 0
) : Parcelable {

    /**
     * These constants feed the PropertyName annotations, so Firebase keys stay fixed if the
     * properties are renamed.
     */
    companion object {
        const val FREE_TO_PRO_FIELD_NAME = "freeToProNotificationDisplayCount"
        const val NOTIFICATIONS_TOTAL_DISPLAY_COUNT = "notificationsTotalDisplayCount"

        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UserUsage> = Creator()
    }

    class Creator : Parcelable.Creator<UserUsage> {
        /**
         * Read order must mirror writeToParcel; a mismatch would shift every later field.
         */
        override fun createFromParcel(parcel: Parcel) = UserUsage(
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<UserUsage?> = arrayOfNulls(size)
    }

    /**
     * With the default value of 0, this returns the epoch start.
     */
    fun getAccountCreatedAtDate(): DateTime {
        return DateTime(accountCreatedAt)
    }

    /**
     * Returns null whenever lastPublishedAt is null.
     */
    fun getLastPublishedAtDate(): DateTime? =
        lastPublishedAt?.let {
            DateTime(it)
        }


    /**
     * True when creation time plus daysAgo has passed: created ten days ago, daysAgo 7 gives true
     * and 14 gives false.
     */
    fun isAccountCreated(daysAgo: Int): Boolean {
        val dateAfterDays = getAccountCreatedAtDate().plusDays(daysAgo)
        return dateAfterDays.isBeforeNow
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(accountCreatedAt)
        dest.writeInt(draftsAdded)
        dest.writeInt(draftsDeleted)

        // A 0/1 flag precedes the long so createFromParcel knows whether to read one.
        if (lastPublishedAt == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(lastPublishedAt!!)
        }

        dest.writeInt(integrationsAdded)
        dest.writeInt(integrationsDeleted)
        dest.writeInt(publishedAdded)
        dest.writeInt(publishedDeleted)
        dest.writeInt(freeToProNotificationDisplayCount)
        dest.writeInt(notificationsTotalDisplayCount)
    }
}
