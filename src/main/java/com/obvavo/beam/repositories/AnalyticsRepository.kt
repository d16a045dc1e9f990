/*
 * Sends app analytics to Firebase Analytics and to the Facebook app events logger. On construction
 * it enables Firebase collection and subscribes once to a combined stream of account state,
 * integration count, publishing stats, subscription name, Etsy login state and business type, and
 * it rewrites every Firebase user property whenever that combined value changes. The public log
 * methods turn domain enums into EventType and EventParameter pairs. Most of them end in one
 * private logEvent, which puts an optional value into a Bundle and sends it to both backends. When
 * the debugAnalytics setting is on, each event or screen is also shown as a toast and written to
 * logcat.
 */
package com.obvavo.beam.repositories

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.facebook.appevents.AppEventsLogger
import com.obvavo.beam.extensions.isGetResponseUser
import com.obvavo.beam.models.UnknownIntegrationException
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.models.local.ReLoginReason
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.models.local.TemplateTypeFilter
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.BusinessTypeRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.login.LoginMethod
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseUser
import es.dmoral.toasty.Toasty
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

/**
 * The context is used only to show the debug toasts.
 */
class AnalyticsRepository(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val facebookLogger: AppEventsLogger,
    private val localSettingsRepository: LocalSettingsRepository,
    private val authStateRepository: AuthStateRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val integrationsRepository: IntegrationsRepository,
    private val errorHandlerRepository: ErrorHandlerRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val firebaseConfigRepository: FirebaseConfigRepository,
    private val etsyRepository: EtsyRepository,
    private val businessTypeRepository: BusinessTypeRepository,
    private val context: Context
) {
    /**
     * LOG_TAG tags the debug logcat lines, and NOT_PROVIDED stands in for a missing delete reason.
     */
    companion object {
        const val LOG_TAG = "BEAM_ANALYTICS"
        const val NOT_PROVIDED = "Not provided"
    }

    /**
     * Runs once per instance, so constructing the repository is enough to keep the user properties
     * in sync for as long as it lives.
     */
    init {
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        observeUserProperties()
    }

    private fun observeUserProperties() {
        // distinctUntilChanged drops an emission equal to the previous one, so Firebase is
        // rewritten only when a property changes. An error goes to the silent handler and, as Rx
        // works, ends this subscription.
        authStateRepository.observeOnlyForLoggedInUser(::observeLoggedInUserProperties, DefaultUserPropertiesProvider)
            .distinctUntilChanged()
            .subscribe(::setUserProperties, ErrorHandlerConsumer(errorHandlerRepository))
    }

    /**
     * combineLatest emits only after every source has emitted at least once, then again on any
     * later change. The two just() sources stay fixed for the given user. startWith(get())
     * supplies the current integrations at once, so the stream does not wait for the first change.
     */
    private fun observeLoggedInUserProperties(user: FirebaseUser) = Observables.combineLatest(
        Observable.just(!user.isAnonymous),
        Observable.just(user.isGetResponseUser),
        integrationsRepository.observe().startWith(integrationsRepository.get().toObservable()).map(IntegrationCountMapper),
        userSettingsRepository.observeUserUsage().map(UserUsageToPublishedStatsMapper),
        subscriptionRepository.observePremiumUser().flatMap {
            // The premium flag itself is discarded; each change only triggers a fresh read of the
            // current subscription name.
            subscriptionRepository.getCurrentSubscriptionName().toObservable()
        },
        etsyRepository.observeEtsyAccount().map(EtsyLoginStateMapper),
        businessTypeRepository.observeUserBusinessType()
    ) { isLoggedIn, isGetResponseUser, socialIntegrationCount, userUsage, subscriptionName, isEtsyIntegration, businessType ->
        UserProperties(
            isLoggedIn,
            isGetResponseUser,
            socialIntegrationCount,
            userUsage,
            subscriptionName,
            isEtsyIntegration,
            businessType
        )
    }

    /**
     * Writes every property on each emission, not only the ones that changed.
     */
    private fun setUserProperties(properties: UserProperties) {
        firebaseAnalytics.setUserProperty(UserProperty.IS_PRO.propertyName, if (properties.isPro) "yes" else "no")
        // GetResponse takes precedence: isGetResponseUser true gives "getresponse" even when
        // isLoggedIn is false, a logged-in non-GetResponse user gives "user", and anyone else
        // gives "guest".
        firebaseAnalytics.setUserProperty(
            UserProperty.USER_TYPE.propertyName,
            if (properties.isGetResponseUser) "getresponse" else if (properties.isLoggedIn) "user" else "guest"
        )
        firebaseAnalytics.setUserProperty(UserProperty.INTEGRATIONS_COUNT.propertyName, properties.socialIntegrationCount.toString())
        firebaseAnalytics.setUserProperty(UserProperty.BEAMS_PUBLISHED.propertyName, properties.userUsage.publishedAdded.toString())
        // A user who has never published reaches here with 0, because the usage mapper turns a
        // null date into 0L, so the property reads "0".
        firebaseAnalytics.setUserProperty(UserProperty.LAST_BEAM_DATE.propertyName, properties.userUsage.lastPublishedAt.toString())
        // The iOS bundle id prefix is stripped from the subscription name
        firebaseAnalytics.setUserProperty(
            UserProperty.SUBSCRIPTION_PLAN.propertyName,
            getSubscriptionName(
                properties.subscriptionName.replace(firebaseConfigRepository.iosBundleID, ""),
                properties.isGetResponseUser
            )
        )
        firebaseAnalytics.setUserProperty(
            UserProperty.ETSY_INTEGRATION.propertyName,
            if (properties.isEtsyIntegration) "yes" else "no"
        )
        // The business type id is written unchanged.
        firebaseAnalytics.setUserProperty(UserProperty.BUSINESS_TYPE.propertyName, properties.businessType.businessTypeId)
    }

    /**
     * Fallback for an empty name, including one that was just the bundle id before stripping: an
     * empty name gives "getresponse" for a GetResponse user and "no" otherwise. A non-empty name
     * is returned unchanged.
     */
    private fun getSubscriptionName(subscriptionName: String, isGetResponse: Boolean): String {
        return subscriptionName.ifEmpty {
            if (isGetResponse) "getresponse" else "no"
        }
    }

    fun setScreenName(activity: Activity, screenName: ScreenName) {
        if (localSettingsRepository.debugAnalytics) {
            val message = "Screen enter: ${screenName.screenName}"
            Toasty.info(context, message, Toast.LENGTH_SHORT).show()
            Log.d(LOG_TAG, message)
        }
        // The null screen class leaves the class to Firebase's default.
        firebaseAnalytics.setCurrentScreen(activity, screenName.screenName, null)
    }

    /**
     * Overloads that route through the private logEvent under the VALUE key. A null value sends
     * the event with no parameter.
     */
    fun logEvent(eventType: EventType, eventParameter: EventParameter) {
        logEvent(eventType, EventParameterKey.VALUE, eventParameter.eventParameter)
    }

    fun logEvent(eventType: EventType, value: String? = null) {
        logEvent(eventType, EventParameterKey.VALUE, value)
    }

    /**
     * Search terms use the SEARCH key instead of VALUE.
     */
    fun logSearch(searchTerm: String) {
        logEvent(EventType.SEARCH_TEMPLATES, EventParameterKey.SEARCH, searchTerm)
    }

    /**
     * Goes only to Facebook, under the standard registration event name, with the provider as the
     * registration method.
     */
    fun logRegistrationEvent(provider: String) {
        if (localSettingsRepository.debugAnalytics) {
            val message = "LogEvent: fb_mobile_complete_registration : $provider"
            Toasty.info(context, message, Toast.LENGTH_SHORT).show()
            Log.d(LOG_TAG, message)
        }
        val bundle = Bundle()
        bundle.putString("fb_registration_method", provider)
        facebookLogger.logEvent("fb_mobile_complete_registration", bundle)
    }

    /**
     * The same Bundle goes to both backends, so Facebook and Firebase receive identical event
     * names and parameters.
     */
    private fun logEvent(
        eventType: EventType,
        eventParameterKey: EventParameterKey,
        value: String?
    ) {
        if (localSettingsRepository.debugAnalytics) {
            val message = "LogEvent: ${eventType.eventType} : $value"
            Toasty.info(context, message, Toast.LENGTH_SHORT).show()
            Log.d(LOG_TAG, message)
        }
        val bundle = Bundle()
        // With a null value the bundle stays empty, but the event is still logged.
        value?.let {
            bundle.putString(eventParameterKey.key, it)
        }
        facebookLogger.logEvent(eventType.eventType, bundle)
        firebaseAnalytics.logEvent(eventType.eventType, bundle)
    }

    /**
     * Each supported type maps to a fixed parameter. Any other type throws
     * UnknownIntegrationException, so callers must pass one of the five handled types.
     */
    fun logIntegrationChange(eventType: EventType, socialType: SocialType) {
        when (socialType) {
            SocialType.FB -> logEvent(eventType, EventParameter.FACEBOOK)
            SocialType.FB_PAGE -> logEvent(eventType, EventParameter.FACEBOOK_PAGE)
            SocialType.FB_GROUP -> logEvent(eventType, EventParameter.FACEBOOK_GROUP)
            SocialType.INSTAGRAM -> logEvent(eventType, EventParameter.INSTAGRAM)
            SocialType.TWITTER -> logEvent(eventType, EventParameter.TWITTER)
            else -> {
                throw UnknownIntegrationException()
            }
        }
    }

    /**
     * A null reason is still logged, as "Not provided".
     */
    fun logDeleteAccountEvent(deleteReason: String?) {
        logEvent(EventType.DELETE_REASON_SURVEY, deleteReason ?: NOT_PROVIDED)
    }

    /**
     * The when is an expression over every ReLoginReason, so a new reason will not compile until
     * it is mapped here.
     */
    fun logReLoginEvent(reason: ReLoginReason) {
        val parameter = when (reason) {
            ReLoginReason.SHARE -> EventParameter.SHARE
            ReLoginReason.DRAFT -> EventParameter.SAVE_DRAFT
            ReLoginReason.BADGE -> EventParameter.CHANGE_BADGE
            ReLoginReason.ADD_INTEGRATION -> EventParameter.ADD_INTEGRATION
            ReLoginReason.RE_LOGIN -> EventParameter.LOG_IN
            ReLoginReason.BRAND_SETTINGS -> EventParameter.BRAND_SETTINGS
            ReLoginReason.ADD_ETSY_INTEGRATION -> EventParameter.ADD_ETSY_INTEGRATION
        }
        logEvent(EventType.GUEST_TO_USER, parameter)
    }

    /**
     * Logs FREE_TO_PRO with the reason, then always sends StartTrial to Facebook, so each call
     * produces both events.
     */
    fun logBuyProEvent(reason: BuyProReason) {
        val parameter = when (reason) {
            BuyProReason.BUY_PRO -> EventParameter.BUY_PRO
            BuyProReason.PRO_TEMPLATE -> EventParameter.PRO_TEMPLATE
            BuyProReason.BEAM_IT_MORE -> EventParameter.BEAM_IT_MORE
            BuyProReason.CHANGE_BADGE -> EventParameter.CHANGE_BADGE
            BuyProReason.SAVE_BEAM -> EventParameter.SAVE_BEAM
            BuyProReason.UPGRADE_NOTIFICATION -> EventParameter.UPGRADE_NOTIFICATION
            BuyProReason.UPGRADE_CARD -> EventParameter.UPGRADE_CARD
            BuyProReason.BRAND_COLORS -> EventParameter.BRAND_COLORS
        }
        logEvent(EventType.FREE_TO_PRO, parameter)
        logPaymentEvent()
    }

    /**
     * Facebook only, with no parameters.
     */
    private fun logPaymentEvent() {
        if (localSettingsRepository.debugAnalytics) {
            val message = "LogEvent: StartTrial"
            Toasty.info(context, message, Toast.LENGTH_SHORT).show()
            Log.d(LOG_TAG, message)
        }
        facebookLogger.logEvent("StartTrial")
    }

    /**
     * The raw error text becomes the event value. UNKNOWN throws UnknownIntegrationException
     * instead of logging.
     */
    fun logShareErrorEvent(socialType: SocialType, error: String) {
        val type = when (socialType) {
            SocialType.FB -> EventType.FACEBOOK_PROFILE_ERROR
            SocialType.FB_PAGE -> EventType.FACEBOOK_PAGE_ERROR
            SocialType.FB_GROUP -> EventType.FACEBOOK_GROUP_ERROR
            SocialType.INSTAGRAM -> EventType.INSTAGRAM_ERROR
            SocialType.TWITTER -> EventType.TWITTER_ERROR
            SocialType.UNKNOWN -> throw UnknownIntegrationException()
        }
        logEvent(type, error)
    }

    /**
     * Same mapping as the error case but with success events and no value. UNKNOWN throws.
     */
    fun logShareSuccess(socialType: SocialType) {
        val type = when (socialType) {
            SocialType.FB -> EventType.FACEBOOK_PROFILE_SHARE_SUCCESS
            SocialType.FB_PAGE -> EventType.FACEBOOK_PAGE_SHARE_SUCCESS
            SocialType.FB_GROUP -> EventType.FACEBOOK_GROUP_SHARE_SUCCESS
            SocialType.INSTAGRAM -> EventType.INSTAGRAM_SHARE_SUCCESS
            SocialType.TWITTER -> EventType.TWITTER_SHARE_SUCCESS
            SocialType.UNKNOWN -> throw UnknownIntegrationException()
        }
        logEvent(type)
    }

    /**
     * Only Facebook, Google and GetResponse logins are logged; any other method records nothing.
     */
    fun logAnalyticsLoginType(loginMethod: LoginMethod) {
        when (loginMethod) {
            LoginMethod.FACEBOOK -> logEvent(EventType.LOGIN_BY_FACEBOOK)
            LoginMethod.GOOGLE -> logEvent(EventType.LOGIN_BY_GOOGLE)
            LoginMethod.GETRESPONSE -> logEvent(EventType.LOGIN_BY_GETRESPONSE)
            else -> Unit
        }
    }

    /**
     * Every filter value shown shares one event type, with the ratio as the value. Any other value
     * logs nothing.
     */
    fun logTemplateTypeFilterChange(templateTypeFilter: TemplateTypeFilter) {
        when (templateTypeFilter) {
            TemplateTypeFilter.ALL -> logEvent(EventType.TEMPLATE_RATIO_FILTER, EventParameter.ALL)
            TemplateTypeFilter.SQUARE -> logEvent(EventType.TEMPLATE_RATIO_FILTER, EventParameter.SQUARE)
            TemplateTypeFilter.VERTICAL -> logEvent(EventType.TEMPLATE_RATIO_FILTER, EventParameter.VERTICAL)
            TemplateTypeFilter.HORIZONTAL -> logEvent(EventType.TEMPLATE_RATIO_FILTER, EventParameter.HORIZONTAL)
            else -> Unit
        }
    }

}
