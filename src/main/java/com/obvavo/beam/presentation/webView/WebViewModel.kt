/*
 * Carries a page's URL, title string resource and analytics screen name between screens as a
 * Parcelable.
 */
package com.obvavo.beam.presentation.webView

import android.os.Parcel
import android.os.Parcelable
import com.obvavo.beam.repositories.ScreenName

data class WebViewModel(val urlString: String, val titleRes: Int, val analyticsScreenName: ScreenName) : Parcelable {

    /**
     * The write order here must match the read order in createFromParcel, and the enum is written
     * as its constant name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(urlString)
        parcel.writeInt(titleRes)
        parcel.writeString(analyticsScreenName.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WebViewModel> {
        override fun createFromParcel(parcel: Parcel): WebViewModel {
            // A null string, or a name that is not a ScreenName constant, throws here instead of
            // producing a partial model.
            return WebViewModel(
                parcel.readString()!!,
                parcel.readInt(),
                ScreenName.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<WebViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
