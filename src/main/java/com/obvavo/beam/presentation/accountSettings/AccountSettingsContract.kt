/*
 * Declares the view/presenter pair for account settings and the row models that the view receives
 * through setData, which takes a List<Any>; every model is marked by the Item interface.
 */
package com.obvavo.beam.presentation.accountSettings

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.google.firebase.auth.FirebaseUser
import android.webkit.URLUtil

interface AccountSettingsContract {
    interface View : MvpView<Presenter> {
        fun openLogin()
        fun hideLoader()
        fun showLoader(title: Int)
        fun setData(settingsItems: List<Any>)
    }

    interface Presenter : MvpPresenter<View> {
        fun loginClick()
        fun logoutClick()
        fun openMenu(item: Link)
        fun onSocialMediaClick(url: String)
    }

    interface Item

    class UserSettingsModel(
        val user: FirebaseUser,
        val isPremium: Boolean) : Item

    class FollowUsModel(
        val facebookURL: String,
        val instagramURL: String,
        val twitterURL: String) : Item {
        /**
         * Checks only the passed url and none of the model's own fields; an empty string returns
         * false before URLUtil.isValidUrl is reached.
         */
        fun isOpenable(url: String): Boolean = when {
            url.isEmpty() -> false
            else -> URLUtil.isValidUrl(url)
        }
    }


    /**
     * intForHashCode is the sole property, so it alone decides equality and hashCode.
     */
    data class AnonymousUser(val intForHashCode: Int) : Item

    data class Version(val intForHashCode: Int) : Item
    data class Title(val titleResId: Int) : Item

    data class Link(val titleResId: Int) : Item
}
