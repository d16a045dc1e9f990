/*
 * Declares the upload screen's MVP contract. The view shows integrations, progress counts and
 * error or success states, and asks the user questions through dialogs that return a Single. The
 * presenter takes clicks and checkbox changes, and it can register disposables.
 * SocialIntegrationWithError pairs an integration with an error message and is Parcelable so it
 * can be passed between components; its parcel constructor reads fields in the same order
 * writeToParcel writes them, integration first and then message.
 */
package com.obvavo.beam.presentation.share.upload

import android.os.Parcel
import android.os.Parcelable
import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import io.reactivex.Single

interface UploadContract {
    interface View : MvpView<Presenter> {

        fun showIntegrations(integrations: List<SocialIntegration>)

        fun showProgressStateAgain()

        fun showStateProgress(size: Int, totalItems: Int)

        fun showErrorState(success: Int, error: Int)

        fun showSuccessState()

        fun showUploadToGrCheckBox()

        fun showUploadToGrText()

        fun hideLoader()

        fun showLoader()

        fun itemDone(integration: SocialIntegration)

        fun showDescriptionCopiedToast()

        /**
         * Dialog answers come back as a Single so the presenter can chain the user's choice into
         * its reactive flow.
         */
        fun getOpenFacebookDialog(): Single<Boolean>

        fun getOpenInstagramDialog(): Single<Boolean>

        fun isSaveToGrChecked(): Boolean

        fun grMultimediaUploadTryAgain(): Single<Boolean>

        fun ignoreTotalErrorDialog(): Single<Boolean>

        fun ignorePartErrorDialog(): Single<Boolean>
    }

    interface Presenter : DisposableRegistrants, MvpPresenter<View> {
        fun onSaveToGrCheckBoxClicked(checked: Boolean)

        fun onActionButtonClick()

        fun neverShowOpenFacebookDialog()

        fun neverShowOpenInstagramDialog()

        fun onIgnoreErrorsClick()
    }

    /**
     * message is a non-null String, so writeToParcel never writes null for it.
     */
    data class SocialIntegrationWithError(
            val integration: SocialIntegration,
            val message: String) : Parcelable {

        /**
         * This read order must match writeToParcel, or the message would be read from the
         * integration's bytes; !! only narrows readString's nullable return type.
         */
        constructor(parcel: Parcel) : this(
                SocialIntegration.CREATOR.createFromParcel(parcel),
                parcel.readString()!!)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The integration writes itself with flags 0 and is read back through
            // SocialIntegration.CREATOR.
            integration.writeToParcel(parcel, 0)
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR so Android finds the static CREATOR field that Parcelable
         * requires.
         */
        companion object CREATOR : Parcelable.Creator<SocialIntegrationWithError> {
            override fun createFromParcel(parcel: Parcel): SocialIntegrationWithError {
                return SocialIntegrationWithError(parcel)
            }

            override fun newArray(size: Int): Array<SocialIntegrationWithError?> {
                // The Creator contract returns an array of nullable slots, which arrayOfNulls
                // provides.
                return arrayOfNulls(size)
            }
        }

    }
}
