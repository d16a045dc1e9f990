/*
 * Tracks whether the signed-in user has a paid subscription and runs Google Play subscription
 * purchases. Play purchase updates arrive through purchasesSubject. observePurchases stores each
 * one under the user's Firebase node, acknowledges it and reports the outcome to
 * buySubscriptionResult, which buyIfNeeded waits on after it opens a purchase screen. The premium
 * and autofunnels flags live in BehaviorSubjects that start at false, are reset on sign-out and
 * are refreshed from the REST API whenever latestSubscription changes in Firebase. initObservers
 * must run first, since it connects billing and subscribes to the purchase and auth streams.
 */
package com.obvavo.beam.repositories

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.pritenor.rxfirebase2.database.RxFirebaseDatabase
import com.obvavo.beam.R
import com.obvavo.beam.extensions.retryWithDelay
import com.obvavo.beam.extensions.rxQuerySkuDetails
import com.obvavo.beam.extensions.rxSetListener
import com.obvavo.beam.extensions.rxStartConnection
import com.obvavo.beam.extensions.secToMillis
import com.obvavo.beam.models.database.Subscription
import com.obvavo.beam.models.gr.SubscriptionStatus
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.presentation.buySubscription.BuySubscriptionActivity
import com.obvavo.beam.presentation.upgradeGetResponse.UpgradeGetResponseActivity
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.Serializable
import java.util.concurrent.TimeUnit
import kotlin.Pair
import retrofit2.HttpException

class SubscriptionRepository(
    context: Context,
    private val database: FirebaseDatabase,
    private val beamRestApiRepository: BeamRestApiRepository,
    private val authStateRepository: AuthStateRepository,
    private val firebaseConfigRepository: FirebaseConfigRepository,
    private val errorHandlerRepository: ErrorHandlerRepository
) {
    /**
     * Pairs of billing response code and purchase list, handed to rxSetListener as the billing
     * client's purchase sink. As a PublishSubject it drops any event that arrives while nothing is
     * subscribed.
     */
    private val purchasesSubject: PublishSubject<Pair<Int, List<Purchase>?>> =
        PublishSubject.create()
    val observePurchaseStatus: Observable<Pair<Int, List<Purchase>?>> = purchasesSubject

    private val billingClient: BillingClient = BillingClient
        .newBuilder(context)
        .enablePendingPurchases()
        .rxSetListener(purchasesSubject)
        .build()
    /**
     * Becomes true only once a connection attempt emits, and goes back to false on each error
     * before the retry. buySubscription reads it to decide between launching a flow and showing a
     * dialog.
     */
    private var billingServiceStatus = false

    /**
     * Starts at false so isPremiumUser has a value to return at once, before any server status
     * arrives.
     */
    private val premiumUserSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val hasAutofunnelsSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * Carries one purchase outcome to a waiting buyIfNeeded: true for a completed purchase, false
     * for a pending purchase or cancelBuy.
     */
    private val buySubscriptionResult = PublishSubject.create<Boolean>()

    /**
     * Filled after the first successful SKU query and never cleared, so later calls reuse the same
     * SkuDetails.
     */
    private var availableSubscriptions: AvailableSubscriptions? = null

    private fun subscriptionsDatabaseReference(uid: String) =
        database.getReference("users/$uid/subscriptions/")

    private fun latestSubscriptionDatabaseReference(uid: String) =
        database.getReference("users/$uid/latestSubscription/")

    /**
     * The subscriptions made here are kept for the repository's lifetime, and none of them is
     * disposed.
     */
    fun initObservers() {
        connectService()
        observePurchases()
        observeAuthState()
    }

    private fun observeAuthState() {
        authStateRepository.observeAuthChanges()
            .filter(SignedOutFilter)
            .subscribe {
                // Clears both flags on sign-out, so the next account starts from non-premium until
                // the server says otherwise.
                premiumUserSubject.onNext(false)
                hasAutofunnelsSubject.onNext(false)
            }
    }

    private fun observePurchases() {
        purchasesSubject.filter(PurchaseResultFilter)
            .subscribe { (_, purchases) ->
                val purchase = purchases!!.first()
                val isPurchased = purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                // A pending purchase emits false here, which makes a waiting buyIfNeeded fail as
                // if the user had cancelled.
                buySubscriptionResult.onNext(isPurchased)
                if (isPurchased) {
                    premiumUserSubject.onNext(true)
                }
                // Every purchase that passes the filter, pending ones included, is pushed as a new
                // child, so repeated updates create separate entries.
                subscriptionsDatabaseReference(authStateRepository.uid)
                    .push()
                    .setValue(Subscription(purchase))
                // Acknowledgement is sent only once, for a completed purchase that Play has not
                // yet marked acknowledged.
                if (isPurchased && !purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                    billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams.build(),
                        PurchaseAckListener
                    )
                }
            }
    }

    /**
     * Each connection error is delayed five seconds by RetryDelay and then resubscribed with no
     * limit. The error consumer is therefore reached only if the retry signal itself fails.
     */
    private fun connectService() {
        // Connect to google play
        billingClient.rxStartConnection()
            .doOnError { billingServiceStatus = false }
            .retryWhen(RetryDelay)
            .doOnNext { billingServiceStatus = true }
            .subscribe(
                NoOpBooleanConsumer,
                Consumer(errorHandlerRepository::handleErrorAndShowNothing)
            )
    }

    /**
     * Example: a premium user completes at once. A non-premium user gets one of two screens and
     * then waits for the first buySubscriptionResult: true completes, and false errors with
     * UserActionCancelledException.
     */
    fun buyIfNeeded(activity: Activity, buyProReason: BuyProReason): Completable {
        return isPremiumUser()
            .doOnSuccess {
                if (it.not()) {
                    if (authStateRepository.isGetResponseUser()) {
                        activity.startActivity(Intent(activity, UpgradeGetResponseActivity::class.java))
                    } else {
                        activity.startActivity(Intent(activity, BuySubscriptionActivity::class.java).apply {
                            // Only the BuySubscriptionActivity path passes the reason;
                            // UpgradeGetResponseActivity gets none.
                            putExtra("EXTRA_UPGRADE_REASON_KEY", buyProReason as Serializable)
                        })
                    }
                }
            }
            .flatMap { if (it) Single.just(it) else buySubscriptionResult.firstOrError() }
            .flatMapCompletable(UserCancelCheck)
    }

    /**
     * Unblocks a waiting buyIfNeeded with a cancellation error.
     */
    fun cancelBuy() {
        buySubscriptionResult.onNext(false)
    }

    /**
     * The purchase result never comes back from this call; it arrives later through
     * purchasesSubject.
     */
    fun buySubscription(activity: Activity, subscriptionProduct: SkuDetails) {
        if (billingServiceStatus) {
            val billingParams = BillingFlowParams.newBuilder()
                .setSkuDetails(subscriptionProduct).build()
            billingClient.launchBillingFlow(activity, billingParams)
        } else {
            MaterialDialog(activity).show {
                message(R.string.billing_service_disconnected)
                positiveButton(R.string.ok)
            }
        }
    }

    /**
     * The BehaviorSubject replays its latest value, so this answers at once with the current flag.
     */
    fun isPremiumUser(): Single<Boolean> = premiumUserSubject.firstOrError()

    /**
     * distinct lets each value through only once for the whole subscription: after true and then
     * false, a later true is dropped.
     */
    fun observePremiumUser(): Observable<Boolean> = premiumUserSubject.distinct()
        .observeOn(AndroidSchedulers.mainThread())

    fun markUserAs(premium: Boolean) = premiumUserSubject.onNext(premium)

    fun hasAutofunnels(): Single<Boolean> = hasAutofunnelsSubject.firstOrError()

    /**
     * Same distinct rule as observePremiumUser: a value already seen is never emitted again.
     */
    fun observeHasAutofunnels(): Observable<Boolean> = hasAutofunnelsSubject
        .distinct()
        .observeOn(AndroidSchedulers.mainThread())

    fun markHasAutofunnels(hasAutofunnels: Boolean) = hasAutofunnelsSubject.onNext(hasAutofunnels)

    /**
     * Every change to latestSubscription starts a status download. These are merged, and since
     * downloadSubscriptionState never completes, the result stays open while the change stream
     * runs.
     */
    fun startSubscriptionCheckObserver(): Completable = authStateRepository
        .observeOnlyForNonAnonymousUser {
            RxFirebaseDatabase.dataChanges(latestSubscriptionDatabaseReference(it.uid))
        }
        .flatMapCompletable { downloadSubscriptionState() }


    /**
     * Reads the value once rather than observing it. A missing node maps to an empty string.
     */
    fun getCurrentSubscriptionName(): Single<String> =
        RxFirebaseDatabase.data(
            latestSubscriptionDatabaseReference(authStateRepository.uid)
                .child("subscriptionId")
        )
            .map(SubscriptionIdMapper)


    /**
     * The flags update from the response, where only SubscriptionStatus.PAID counts as premium.
     * Completable.never keeps the result from completing.
     */
    private fun downloadSubscriptionState(): Completable = beamRestApiRepository.subscriptionStatus()
        .retryWithDelay(10, 15.secToMillis(), UnauthorizedErrorCheck)
        .flatMapCompletable {
            premiumUserSubject.onNext(it.subscriptionState == SubscriptionStatus.PAID)
            hasAutofunnelsSubject.onNext(it.hasAutofunnels)
            Completable.never()
        }

    /**
     * Both configured ids must be keys in the query result, or getValue throws
     * NoSuchElementException. Two calls made before the cache is filled each run a query.
     */
    fun getAvailableSubscriptions(): Single<AvailableSubscriptions> = availableSubscriptions
        ?.let { Single.just(it) }
        ?: billingClient.rxQuerySkuDetails(
            firebaseConfigRepository.androidMonthlySubscriptionId,
            firebaseConfigRepository.androidYearlySubscriptionId
        )
            .map {
                AvailableSubscriptions(
                    it.getValue(firebaseConfigRepository.androidMonthlySubscriptionId),
                    it.getValue(firebaseConfigRepository.androidYearlySubscriptionId)
                )
            }
            .doOnSuccess { availableSubscriptions = it }

    /**
     * Only an OK response with at least one purchase passes. User cancellations and billing errors
     * are dropped, so buyIfNeeded keeps waiting unless cancelBuy is called.
     */
    private object PurchaseResultFilter : Predicate<Pair<Int, List<Purchase>?>> {
        override fun test(t: Pair<Int, List<Purchase>?>): Boolean {
            val (responseCode, purchases) = t
            val isSuccess = responseCode == BillingClient.BillingResponseCode.OK
            val isPurchaseExists = purchases?.isNotEmpty() == true
            return isSuccess && isPurchaseExists
        }
    }

    private object SignedOutFilter : Predicate<FirebaseAuth> {
        override fun test(t: FirebaseAuth) = t.currentUser == null
    }

    private object SubscriptionIdMapper : Function<DataSnapshot, String> {
        override fun apply(it: DataSnapshot): String? =
            if (it.exists()) it.getValue(String::class.java) else ""
    }

    /**
     * Passed to retryWithDelay as the condition for retrying a failed status request: only an HTTP
     * 401 matches.
     */
    private object UnauthorizedErrorCheck : (Throwable) -> Boolean {
        override fun invoke(it: Throwable) = it is HttpException && it.code() == 401
    }

    private object PurchaseAckListener : AcknowledgePurchaseResponseListener {
        // The acknowledgement result is ignored.
        override fun onAcknowledgePurchaseResponse(it: BillingResult) {
        }
    }

    private object NoOpBooleanConsumer : Consumer<Boolean> {
        override fun accept(t: Boolean) {
        }
    }

    /**
     * Each error is re-emitted five seconds later, which makes retryWhen resubscribe to the
     * connection.
     */
    private object RetryDelay : Function<Observable<Throwable>, ObservableSource<*>> {
        override fun apply(t: Observable<Throwable>) =
            t.delay(5L, TimeUnit.SECONDS)
    }

    /**
     * Turns the purchase outcome into completion for true or UserActionCancelledException for
     * false.
     */
    private object UserCancelCheck : Function<Boolean, CompletableSource> {
        override fun apply(t: Boolean) =
            if (t) Completable.complete() else Completable.error(UserActionCancelledException())
    }
}
