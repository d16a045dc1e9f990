/*
 * Wraps the shared Firebase Remote Config instance. fetchConfig downloads values and activates
 * them. The getters read the active value for their ConfigField key on every call, so their
 * results change only after a fetch has been activated. hasRemoteData and missingRemoteData check
 * whether each ConfigField key came from the server rather than from a default. Some templates
 * stay private and are exposed only through functions that fill in their [[...]] placeholders.
 */
package com.obvavo.beam.repositories

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import io.reactivex.Completable

class FirebaseConfigRepository {

    /**
     * getInstance returns the app-wide singleton, so every instance of this class reads and
     * configures the same config.
     */
    private val firebaseConfig = FirebaseRemoteConfig.getInstance()!!
    /**
     * Cache lifetime in seconds passed to fetch: 60 * 60 = 3600, one hour. Within that time a
     * fetch may be served from the cached values instead of the server.
     */
    private val cacheExpiration: Long = 60 * 60

    /**
     * Runs on every construction and applies these settings to the shared instance, with developer
     * mode turned off.
     */
    init {
        val settings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        firebaseConfig.setConfigSettings(settings)
    }

    /**
     * Completes once a fetch succeeds and its values are activated, or errors with the fetch
     * failure. Nothing starts until subscription, and each subscription issues a new fetch.
     */
    fun fetchConfig(): Completable {
        return Completable.create { emitter ->
            firebaseConfig.fetch(cacheExpiration)
                    .addOnSuccessListener {
                        // When the subscriber has already disposed, the fetched values are not
                        // activated here, so the getters keep returning the previously active
                        // ones.
                        if (!emitter.isDisposed) {
                            // Activation makes the fetched values visible to getString and
                            // getLong. Without it the getters would keep the old values.
                            firebaseConfig.activateFetched()
                            emitter.onComplete()
                        }
                    }
                    .addOnFailureListener {
                        if (!emitter.isDisposed) {
                            // The fetch task's exception goes to the subscriber. Nothing is
                            // activated, so the prior values remain in use.
                            emitter.onError(it)
                        }
                    }
        }
    }

    /**
     * Stops at the first ConfigField whose active value did not come from the server, and logs
     * only that field. Every enum entry counts, so adding a constant to ConfigField makes this
     * false until the server defines its key.
     */
    val hasRemoteData: Boolean get() {
        ConfigField.values().forEach {
            firebaseConfig.getValue(it.fieldName).apply {
                    if (this.source != VALUE_SOURCE_REMOTE) {
                        Log.i("hasRemoteData", "Remote config field ${it.fieldName} not available")
                        // This is a non-local return from the getter, which is allowed because
                        // forEach and apply are both inline.
                        return false
                    }
                }
        }
        return true
    }

    /**
     * Lists every non-remote field by its enum constant name, not by its key, joined with ", ",
     * for example "FAQ_URL, ENABLE_ETSY". The result is an empty string when all fields are
     * remote.
     */
    val missingRemoteData: String get() {
        return ConfigField.values().filter {
            firebaseConfig.getValue(it.fieldName).source != VALUE_SOURCE_REMOTE
        }.toList().joinToString()
    }

    val hasAnySocialUrls: Boolean get() {
        // True when at least one of the three social URLs is non-empty. Evaluation stops at the
        // first non-empty URL, so the later keys are not read.
        return facebookSocialUrl.isNotEmpty()
                || instagramSocialUrl.isNotEmpty()
                || twitterSocialUrl.isNotEmpty()
    }

    /**
     * Each getter reads the active value afresh. A key with no value gives the library default,
     * which is an empty string for getString and 0 for getLong.
     */
    val unsplashClientId: String get() = firebaseConfig.getString(ConfigField.UNSPLASH_CLIENT_ID.fieldName)
    val privacyPolicyUrl: String get() = firebaseConfig.getString(ConfigField.PRIVACY_POLICY_URL.fieldName)
    val termsOfServiceUrl: String get() = firebaseConfig.getString(ConfigField.TERMS_OF_SERVICE_URL.fieldName)
    val privacyPolicySocialAdsUrl: String get() = firebaseConfig.getString(ConfigField.PRIVACY_POLICY_SOCIAL_ADS_URL.fieldName)
    val termsOfServiceSocialAdsUrl: String get() = firebaseConfig.getString(ConfigField.TERMS_OF_SERVICE_SOCIAL_ADS_URL.fieldName)
    val faqUrl: String get() = firebaseConfig.getString(ConfigField.FAQ_URL.fieldName)
    val badgeLayer: String get() = firebaseConfig.getString(ConfigField.BADGE_LAYER.fieldName)
    val badgeAsset: String get() = firebaseConfig.getString(ConfigField.BADGE_ASSET.fieldName)
    val promoFbUrl: String get() = firebaseConfig.getString(ConfigField.PROMO_FB_URL.fieldName)

    // free to pro notification
    val freeToProNotificationAccountAge: Int get() = firebaseConfig.getLong(ConfigField.FREE_TO_PRO_NOTIFICATION_ACCOUNT_AGE.fieldName).toInt()
    /**
     * Long.toInt keeps only the low 32 bits, so a remote value of 4294967301 (2^32 + 5) becomes 5.
     * The same holds for every Int getter here.
     */
    val freeToProNotificationPublishCount: Int get() = firebaseConfig.getLong(ConfigField.FREE_TO_PRO_NOTIFICATION_PUBLISH_COUNT.fieldName).toInt()
    private val freeToProNotificationMessage: String get() = firebaseConfig.getString(ConfigField.FREE_TO_PRO_NOTIFICATION_MESSAGE.fieldName)
    val freeToProNotificationTitle: String get() = firebaseConfig.getString(ConfigField.FREE_TO_PRO_NOTIFICATION_TITLE.fieldName)
    val newsNotificationFallbackTitle: String get() = firebaseConfig.getString(ConfigField.NEWS_NOTIFICATION_FALLBACK_TITLE.fieldName)
    val newTemplatesNotificationFallbackTitle: String get() = firebaseConfig.getString(ConfigField.NEW_TEMPLATES_FALLBACK_TITLE.fieldName)
    val defaultNotificationFallbackTitle: String get() = firebaseConfig.getString(ConfigField.DEFAULT_NOTIFICATION_FALLBACK_TITLE.fieldName)

    // free to pro abandon notification
    val abandonUpgradeNotificationAfterDays: Int get() = firebaseConfig.getLong(ConfigField.ABANDON_UPGRADE_NOTIFICATION_AFTER_DAYS.fieldName).toInt()
    val abandonUpgradeNotificationTitle: String get() = firebaseConfig.getString(ConfigField.ABANDON_UPGRADE_NOTIFICATION_TITLE.fieldName)
    val abandonUpgradeNotificationMessage: String get() = firebaseConfig.getString(ConfigField.ABANDON_UPGRADE_NOTIFICATION_MESSAGE.fieldName)
    val freeToProNotificationPreviousNotificationsCount: Int get() = firebaseConfig.getLong(ConfigField.FREE_TO_PRO_NOTIFICATION_PREVIOUS_NOTIFICATIONS_COUNT.fieldName).toInt()

    // rate app
    val rateAppPublicationsNumber: Int get() = firebaseConfig.getLong(ConfigField.RATE_APP_PUBLICATIONS_NUMBER.fieldName).toInt()
    val rateAppDaysNumber: Int get() = firebaseConfig.getLong(ConfigField.RATE_APP_DAYS_NUMBER.fieldName).toInt()
    val rateAppNumberOfDaysAfterDismiss: Int get() = firebaseConfig.getLong(ConfigField.RATE_APP_NUMBER_OF_DAYS_AFTER_DISMISS.fieldName).toInt()

    // social
    val facebookBeamAppToken: String get() = firebaseConfig.getString(ConfigField.FACEBOOK_BEAM_APP_TOKEN.fieldName)
    val facebookSocialUrl: String get() = firebaseConfig.getString(ConfigField.FACEBOOK_SOCIAL_URL.fieldName)
    val instagramSocialUrl: String get() = firebaseConfig.getString(ConfigField.INSTAGRAM_SOCIAL_URL.fieldName)
    val twitterSocialUrl: String get() = firebaseConfig.getString(ConfigField.TWITTER_SOCIAL_URL.fieldName)
    val twitterAppSecret: String get() = firebaseConfig.getString(ConfigField.TWITTER_APP_SECRET.fieldName)

    // welcome stage
    val alternateTemplatesFreeLimit: Int get() = firebaseConfig.getLong(ConfigField.ALTERNATE_TEMPLATES_FREE_LIMIT.fieldName).toInt()
    /**
     * Uses an exact, case-sensitive match: "Tutorial" gives true, while "tutorial" or a missing
     * value gives false.
     */
    fun tutorialAsWelcome(): Boolean
            = firebaseConfig.getString(ConfigField.WELCOME_SCREEN_VARIANT.fieldName) == "Tutorial"

    // beam statistics notification
    val beamStatisticsNotificationTitle: String get() = firebaseConfig.getString(ConfigField.BEAM_STATISTICS_NOTIFICATION_TITLE.fieldName)
    private val beamStatisticsNotificationMessage: String get() = firebaseConfig.getString(ConfigField.BEAM_STATISTICS_NOTIFICATION_MESSAGE.fieldName)

    val androidMonthlySubscriptionId: String get() = firebaseConfig.getString(ConfigField.ANDROID_MONTHLY_SUBSCRIPTION_ID.fieldName)
    val androidYearlySubscriptionId: String get() = firebaseConfig.getString(ConfigField.ANDROID_YEARLY_SUBSCRIPTION_ID.fieldName)

    // ios bundle id
    val iosBundleID: String get() = firebaseConfig.getString(ConfigField.IOS_BUNDLE_ID.fieldName)

    // contact us
    private val contactUsMessage: String get() = firebaseConfig.getString(ConfigField.CONTACT_US_MESSAGE.fieldName)
    val contactUsSubject: String get() = firebaseConfig.getString(ConfigField.CONTACT_US_SUBJECT.fieldName)
    val contactUsEmail: String get() = firebaseConfig.getString(ConfigField.CONTACT_US_EMAIL.fieldName)

    // app invite
    val appInviteUrl: String get() = firebaseConfig.getString(ConfigField.APP_INVITE_URL.fieldName)
    val appInviteDomain: String get() = firebaseConfig.getString(ConfigField.APP_INVITE_DOMAIN.fieldName)

    // Etsy keys
    val etsyConsumerKey: String get() = firebaseConfig.getString(ConfigField.ETSY_CONSUMER_KEY.fieldName)
    val etsyConsumerSecret: String get() = firebaseConfig.getString(ConfigField.ETSY_CONSUMER_SECRET.fieldName)

    // Feature flags
    val enableClassicInstagramIntegration: Boolean get() = firebaseConfig.getString(ConfigField.ENABLE_CLASSIC_INSTAGRAM_INTEGRATION.fieldName).toBoolean()
    /**
     * toBoolean is true only for "true" in any letter case. So "TRUE" enables the flag, while "1",
     * "yes" or an empty value leave it off. The same rule applies to the flags above and below.
     */
    val enableUnsplash: Boolean get() = firebaseConfig.getString(ConfigField.ENABLE_UNSPLASH.fieldName).toBoolean()
    val enableEtsy: Boolean get() = firebaseConfig.getString(ConfigField.ENABLE_ETSY.fieldName).toBoolean()
    val enableTemplateAllFormatsFilter: Boolean get() = firebaseConfig.getString(ConfigField.ENABLE_TEMPLATE_ALL_FORMATS_FILTER.fieldName).toBoolean()
    val numberOfNewestDisplayed: Int get() = firebaseConfig.getLong(ConfigField.NUMBER_OF_NEWEST_DISPLAYED.fieldName).toInt()

    // Etsy
    val noProductPlaceholderUrl: String get() = firebaseConfig.getString(ConfigField.NO_PRODUCT_PLACEHOLDER_URL.fieldName)

    /**
     * Replaces every occurrence of [[username]], so "Upgrade, [[username]]!" with "guest" gives
     * "Upgrade, guest!". A template without the placeholder is returned unchanged.
     */
    fun freeToProNotificationMessage(userName: String): String
        = freeToProNotificationMessage.replace("[[username]]", userName)

    /**
     * Uses the same substitution for [[interactions]], so "[[interactions]] interactions" with
     * "12" gives "12 interactions".
     */
    fun beamStatisticsNotificationMessage(interactions: String): String = beamStatisticsNotificationMessage
            .replace("[[interactions]]", interactions)

    // App Invite

    fun appInviteMessage(link: String): String = appInviteText.replace("[[link]]", link)
    /**
     * Kept private so callers only get the text with [[link]] filled in by appInviteMessage.
     */
    private val appInviteText: String get() = firebaseConfig.getString(ConfigField.APP_INVITE_TEXT.fieldName)

    /**
     * Fills the four placeholders in order, then turns each literal backslash-n pair into a real
     * newline. Because the newline step runs last, a backslash-n inside a substituted value is
     * converted too. For example, a template v[[appVersion]] followed by a backslash, n and
     * [[uid]], filled with "2.1" and "x", gives "v2.1", a line break, then "x".
     */
    fun contactUsMessage(appVersion: String, phone: String, systemVersion: String, uid: String): String {
        return contactUsMessage
                .replace("[[appVersion]]", appVersion)
                .replace("[[phone]]", phone)
                .replace("[[systemVersion]]", systemVersion)
                .replace("[[uid]]", uid)
                .replace("\\n", "\n")
    }

    /**
     * Maps each constant to its Remote Config key. Keys do not always follow the constant name:
     * ANDROID_MONTHLY_SUBSCRIPTION_ID reads "androidSubscriptionIdMonthly". Changing a key string
     * changes which server value every getter and both remote-data checks use.
     */
    enum class ConfigField(val fieldName: String) {
        ETSY_CONSUMER_KEY("etsyConsumerKey"),
        ETSY_CONSUMER_SECRET("etsyConsumerSecret"),
        DESCRIPTION_HASH_TAG("descriptionHashTag"),
        UNSPLASH_CLIENT_ID("unsplashClientId"),
        PRIVACY_POLICY_URL("privacyPolicyUrl"),
        TERMS_OF_SERVICE_URL("termsOfServiceUrl"),
        PRIVACY_POLICY_SOCIAL_ADS_URL("privacyPolicySocialAdsUrl"),
        TERMS_OF_SERVICE_SOCIAL_ADS_URL("termsOfServiceSocialAdsUrl"),
        FAQ_URL("faqUrl"),
        BADGE_LAYER("badgeLayer"),
        BADGE_ASSET("badgeAsset"),
        PROMO_FB_URL("promoFbUrl"),
        FREE_TO_PRO_NOTIFICATION_ACCOUNT_AGE("freeToProNotificationAccountAge"),
        FREE_TO_PRO_NOTIFICATION_PUBLISH_COUNT("freeToProNotificationPublishCount"),
        FREE_TO_PRO_NOTIFICATION_MESSAGE("freeToProNotificationMessage"),
        FREE_TO_PRO_NOTIFICATION_TITLE("freeToProNotificationTitle"),
        NEWS_NOTIFICATION_FALLBACK_TITLE("newsNotificationFallbackTitle"),
        NEW_TEMPLATES_FALLBACK_TITLE("newTemplatesFallbackTitle"),
        DEFAULT_NOTIFICATION_FALLBACK_TITLE("defaultNotificationFallbackTitle"),
        FREE_TO_PRO_NOTIFICATION_PREVIOUS_NOTIFICATIONS_COUNT("freeToProNotificationPreviousNotificationsCount"),
        TWITTER_APP_SECRET("twitterAppSecret"),
        BEAM_STATISTICS_NOTIFICATION_TITLE("beamStatisticsNotificationTitle"),
        BEAM_STATISTICS_NOTIFICATION_MESSAGE("beamStatisticsNotificationMessage"),
        WELCOME_SCREEN_VARIANT("welcomeScreenVariant"),
        ANDROID_MONTHLY_SUBSCRIPTION_ID("androidSubscriptionIdMonthly"),
        ANDROID_YEARLY_SUBSCRIPTION_ID("androidSubscriptionIdYearly"),
        ABANDON_UPGRADE_NOTIFICATION_AFTER_DAYS("abandonUpgradeNotificationAfterDays"),
        ABANDON_UPGRADE_NOTIFICATION_TITLE("abandonUpgradeNotificationTitle"),
        ABANDON_UPGRADE_NOTIFICATION_MESSAGE("abandonUpgradeNotificationMessage"),
        RATE_APP_PUBLICATIONS_NUMBER("rateAppPublicationsNumber"),
        RATE_APP_DAYS_NUMBER("rateAppDaysNumber"),
        RATE_APP_NUMBER_OF_DAYS_AFTER_DISMISS("rateAppNumberOfDaysAfterDismiss"),
        IOS_BUNDLE_ID("iosBundleID"),
        CONTACT_US_MESSAGE("contactUsMessage"),
        CONTACT_US_SUBJECT("contactUsSubject"),
        CONTACT_US_EMAIL("contactUsEmail"),
        APP_INVITE_URL("appInviteUrl"),
        APP_INVITE_DOMAIN("appInviteDomain"),
        ENABLE_CLASSIC_INSTAGRAM_INTEGRATION("enableClassicInstagramIntegration"),
        ENABLE_UNSPLASH("enableUnsplash"),
        ENABLE_ETSY("enableEtsy"),
        APP_INVITE_TEXT("appInviteText"),
        ALTERNATE_TEMPLATES_FREE_LIMIT("alternateTemplatesFreeLimit"),
        FACEBOOK_BEAM_APP_TOKEN("facebookBeamAppToken"),
        /**
         * These three keys end in uppercase "URL", unlike keys such as "faqUrl". The casing must
         * match the server exactly, or the value falls back to the default.
         */
        FACEBOOK_SOCIAL_URL("facebookSocialURL"),
        INSTAGRAM_SOCIAL_URL("instagramSocialURL"),
        TWITTER_SOCIAL_URL("twitterSocialURL"),
        NUMBER_OF_NEWEST_DISPLAYED("numberOfNewestDisplayed"),
        ENABLE_TEMPLATE_ALL_FORMATS_FILTER("enableTemplateAllFormatsFilter"),
        NO_PRODUCT_PLACEHOLDER_URL("noProductPlaceholderUrl")
    }
}
