/*
 * Reads and writes the signed-in user's social integrations in the Firebase Realtime Database.
 * Every read goes through the same steps: load the user's integrations node, map its children to
 * SocialIntegration, drop UNKNOWN types, and drop INSTAGRAM entries unless the remote config flag
 * allows them. Writes return Firebase Tasks for the caller to await.
 */
package com.obvavo.beam.repositories.database

import com.pritenor.rxfirebase2.database.RxFirebaseDatabase
import com.obvavo.beam.extensions.childrenOfHasKeyType
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IntegrationsRepository(private val database: FirebaseDatabase,
                             private val authStateRepository: AuthStateRepository,
                             private val firebaseConfigRepository: FirebaseConfigRepository) {

    private fun integrationDatabaseReference(uid: String): DatabaseReference {
        return database.getReference("users/$uid/integrations/")
    }

    /**
     * push() stores the value under a newly generated key, so each call adds a separate entry.
     */
    fun addIntegration(integration: SocialIntegration): Task<Void> =
            integrationDatabaseReference(authStateRepository.uid)
                    .push()
                    .setValue(integration)

    /**
     * Replaces the whole value stored under integration.key, and creates that child if it does not
     * exist.
     */
    fun updateIntegration(integration: SocialIntegration): Task<Void> =
            integrationDatabaseReference(authStateRepository.uid)
                    .child(integration.key)
                    .setValue(integration)

    /**
     * Yields only the enabled integrations, or an empty list if none is enabled. The work runs on
     * the computation scheduler, and results arrive on the main thread.
     */
    fun getActiveIntegrations(): Single<List<SocialIntegration>> = get()
            .flattenAsObservable(ActiveListFlattener)
            .filter(EnabledFilter)
            .toList()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * The uid is read when the Single is subscribed, not when this method is called.
     */
    fun get(): Single<List<SocialIntegration>> = Single.fromCallable { authStateRepository.uid }
            .flatMap { RxFirebaseDatabase.data(integrationDatabaseReference(it)) }
            .childrenOfHasKeyType(SocialIntegration::class.java)
            .map(KnownTypeFilter)
            .map {
                // Example: with the Instagram flag false, a list holding one INSTAGRAM entry and
                // one UNKNOWN entry ends up empty.
                it.filter {
                    firebaseConfigRepository.enableClassicInstagramIntegration || it.type != SocialType.INSTAGRAM
                }
            }

    /**
     * Emits a newly filtered list on each change to the node. Unlike get, it reads the uid once,
     * at the moment this method is called.
     */
    fun observe(): Observable<List<SocialIntegration>> {
        return RxFirebaseDatabase.dataChanges(integrationDatabaseReference(authStateRepository.uid))
                .childrenOfHasKeyType(SocialIntegration::class)
                .map(KnownTypeListFilter)
                .map {
                    it.filter {
                        firebaseConfigRepository.enableClassicInstagramIntegration || it.type != SocialType.INSTAGRAM
                    }
                }
    }

    /**
     * Removes the entry and then re-reads the list. If entries remain and none of them is enabled,
     * the first one is written back as enabled. Example: if A and B remain and both are off, A is
     * turned on.
     */
    fun disconnect(key: String): Completable {
        return Completable.fromAction {
            val integrationReference = integrationDatabaseReference(authStateRepository.uid)
                    .child(key)
            integrationReference.ref.removeValue()
        }.andThen(
                get().doOnSuccess {
                    // If no integration is left enabled, enable the first one
                    if (!it.any { it.enabled } && it.isNotEmpty()) {
                        updateIntegration(it.first().copy(enabled = true))
                    }
                }.ignoreElement()
        )
    }

    /**
     * Reads the node once, without the type filters that get applies, and disconnects every entry
     * of the given type. It completes once all of those disconnects complete.
     */
    fun disconnect(type: SocialType): Completable {
        return RxFirebaseDatabase.data(integrationDatabaseReference(authStateRepository.uid))
                .childrenOfHasKeyType(SocialIntegration::class.java)
                .flattenAsObservable(IntegrationListFlattener)
                .filter(SocialTypeFilter(type))
                .flatMapCompletable { disconnect(it.key) }
    }
}
