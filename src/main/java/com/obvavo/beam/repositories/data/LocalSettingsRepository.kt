/*
 * Holds user and debug settings as properties delegated to keys in the local settings preferences
 * file, plus two values kept only in memory. Persisted values for the two-column layout and
 * tutorial flags can also be observed as streams. The template type filter lives in a
 * BehaviorSubject and is never written to disk. The companion's key strings are the stored
 * identifiers that tie the delegates and the observers together.
 */
package com.obvavo.beam.repositories.data

import com.obvavo.beam.extensions.fieldBoolean
import com.obvavo.beam.extensions.fieldInt
import com.obvavo.beam.extensions.fieldLong
import com.obvavo.beam.extensions.fieldString
import com.obvavo.beam.extensions.observeBoolean
import com.obvavo.beam.models.local.TemplateTypeFilter
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class LocalSettingsRepository(sharedPreferencesRepository: SharedPreferencesRepository) {

    /**
     * Kept in memory only, so each new instance starts with false.
     */
    var isEditorRunning: Boolean = false
    private val sharedPreferences = sharedPreferencesRepository.localSettingPreferences
    /**
     * Starts at ALL and is not persisted. Late subscribers receive the latest filter immediately.
     */
    private val templatesTypeFilter = BehaviorSubject.createDefault(TemplateTypeFilter.ALL)!!


    // <editor-fold desc="Dialog Prefs">

    var skipOpenInstagramDialog by sharedPreferences.fieldBoolean(SKIP_OPEN_INSTAGRAM_DIALOG)
    var skipOpenFacebookDialog by sharedPreferences.fieldBoolean(SKIP_OPEN_FACEBOOK_DIALOG)
    var askBusinessTypeDisplayed by sharedPreferences.fieldBoolean(ASK_BUSINESS_TYPE_DISPLAYED)

    // </editor-fold>

    // <editor-fold desc="Debug Prefs">

    var debugAnalytics by sharedPreferences.fieldBoolean(DEBUG_ANALYTICS)
    var debugNotifications by sharedPreferences.fieldBoolean(DEBUG_NOTIFICATIONS)

    // </editor-fold>

    // <editor-fold desc="Tutorial Prefs">

    var tutorialFinished by sharedPreferences.fieldBoolean(TUTORIAL_FINISHED)
    /**
     * Shares its key and default with observeTwoColumnLayout, so the property and the stream agree
     * before anything is saved.
     */
    var twoColumnLayout by sharedPreferences.fieldBoolean(TWO_COLUMN_LAYOUT, DEFAULT_TWO_COLUMN_LAYOUT)
    var badgeUrl by sharedPreferences.fieldString(BADGE_URL)

    // </editor-fold>

    // <editor-fold desc="Search Prefs">

    var lastUnsplashSearch by sharedPreferences.fieldString(UNSPLASH_SEARCH)
    var lastEtsySearch by sharedPreferences.fieldString(ETSY_SEARCH)

    // </editor-fold>

    // <editor-fold desc="Rate App">

    var rateAppLastDismissDate by sharedPreferences.fieldLong(RATE_APP_LAST_DISMISS_DATE)
    var rateAppDismissCounter by sharedPreferences.fieldInt(RATE_APP_DISMISS_COUNTER)

    // </editor-fold>

    // <editor-fold desc="Etsy Prefs">

    var etsyFakeShop by sharedPreferences.fieldBoolean(ETSY_FAKE_SHOP)

    // </editor-fold>

    // <editor-fold desc="Observers">

    fun observeTwoColumnLayout() = sharedPreferences.observeBoolean(TWO_COLUMN_LAYOUT, DEFAULT_TWO_COLUMN_LAYOUT)!!

    /**
     * Called with the key alone, unlike the two-column observer, which passes its default
     * explicitly.
     */
    fun observeTutorialFinished() = sharedPreferences.observeBoolean(TUTORIAL_FINISHED)

    /**
     * Repeated updates with the same filter, such as ALL then ALL, reach subscribers once.
     */
    fun observeTemplatesTypeFilter(): Observable<TemplateTypeFilter> = templatesTypeFilter.distinctUntilChanged()

    // </editor-fold>

    // <editor-fold desc="Updates">

    fun updateTemplatesTypeFilter(templateTypeFilter: TemplateTypeFilter) = templatesTypeFilter.onNext(templateTypeFilter)

    // </editor-fold>

    fun clearLastSearch() {
        // Stores empty strings rather than removing the keys.
        lastUnsplashSearch = ""
        lastEtsySearch = ""
    }

    // <editor-fold desc="Companion">

    companion object {

        private const val SKIP_OPEN_INSTAGRAM_DIALOG = "skip_open_instagram_dialog"
        private const val SKIP_OPEN_FACEBOOK_DIALOG = "skip_open_facebook_dialog"
        private const val ASK_BUSINESS_TYPE_DISPLAYED = "ask_business_type_displayed"
        private const val DEBUG_ANALYTICS = "debug_analytics"
        private const val DEBUG_NOTIFICATIONS = "debug_notifications"
        private const val TUTORIAL_FINISHED = "tutorial_finished"
        private const val TWO_COLUMN_LAYOUT = "two_column_layout"
        private const val BADGE_URL = "badge_url"
        private const val UNSPLASH_SEARCH = "unsplash_search"
        private const val ETSY_SEARCH = "etsy_search"
        /**
         * These strings are what is written to disk. Editing one, including this spelling, leaves
         * values saved under the old key unread.
         */
        private const val ETSY_FAKE_SHOP = "etsy_fakse_shop"
        private const val RATE_APP_LAST_DISMISS_DATE = "rateAppLastDismissDate"
        private const val RATE_APP_DISMISS_COUNTER = "rateAppDismissCounter"

        /**
         * Used by both the twoColumnLayout delegate and its observer.
         */
        private const val DEFAULT_TWO_COLUMN_LAYOUT = true

    }

    // </editor-fold>

}
