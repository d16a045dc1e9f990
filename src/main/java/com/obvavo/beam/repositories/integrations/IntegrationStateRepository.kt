/*
 * Keeps each stored social integration set up in the state repository for its type, and checks
 * those integrations so that failing ones are disconnected. observeIntegrationsChanges calls init
 * on every integration each time the stored list emits for a logged-in user. checkState loads the
 * list once, asks the matching StateRepository to check each integration, and disconnects the
 * invalid ones. checkStateAndGetDisconnectedNames turns each trigger from shouldCheckStateSubject
 * into one check run, uses skipChecks to drop triggers that overlap a run, and emits name
 * resources only when something was disconnected.
 */
package com.obvavo.beam.repositories.integrations

import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class IntegrationStateRepository(
   private val integrationsRepository: IntegrationsRepository,
   private val fbIntegrationRepository: FbIntegrationRepository,
   private val twitterIntegrationRepository: TwitterRepository,
   private val instagramIntegrationRepository: InstagramRepository,
   private val authStateRepository: AuthStateRepository,
   private val errorHandlerRepository: ErrorHandlerRepository
) {

   // Set while a state check is running so that further requests are ignored
   private var skipChecks: Boolean = false
   /**
    * Created with a default Unit, so subscribing to checkStateAndGetDisconnectedNames starts one
    * check right away, and each shouldCheckState call asks for another.
    */
   private val shouldCheckStateSubject = BehaviorSubject.createDefault(Unit)

   /**
    * The Disposable from subscribe is thrown away, so this listener cannot be cancelled here, and
    * an error reaches the handler and ends the stream.
    */
   fun observeIntegrationsChanges() {
      authStateRepository.observeOnlyForLoggedInUser {
         integrationsRepository.observe()
      }.doOnNext { socialIntegrations ->
         socialIntegrations.forEach { socialIntegration ->
            init(socialIntegration)
         }
      }.subscribe({
      }, errorHandlerRepository::handleErrorAndShowNothing)
   }

   /**
    * FB_PAGE, FB_GROUP and UNKNOWN get a new stub every call; it always reports valid, so
    * checkState never disconnects those types. The when must cover every SocialType.
    */
   private fun getRepository(socialIntegration: SocialIntegration): StateRepository {
      return when (socialIntegration.type) {
         SocialType.FB -> fbIntegrationRepository
         SocialType.TWITTER -> twitterIntegrationRepository
         SocialType.INSTAGRAM -> instagramIntegrationRepository
         SocialType.FB_PAGE, SocialType.FB_GROUP, SocialType.UNKNOWN -> StubStateRepository()
      }
   }

   private fun init(socialIntegration: SocialIntegration) {
      getRepository(socialIntegration).init(socialIntegration)
   }

   // Disconnects every integration whose state check fails and emits the disconnected ones
   internal fun checkState() = integrationsRepository.get()
      .flattenAsObservable { it }
      .doOnNext(this::init)
      .flatMap { socialIntegration ->
         getRepository(socialIntegration).checkState(socialIntegration)
            .flatMapObservable { isValid ->
               when {
                  // Valid integrations become empty, so only failing ones reach disconnect.
                  // flatMap may reorder the results, toList emits one list after all disconnects
                  // finish, and any failed check or disconnect fails the whole Single.
                  isValid -> Observable.empty<SocialIntegration>()
                  else -> Observable.just(socialIntegration)
               }
            }
      }.flatMap { socialIntegration ->
         getRepository(socialIntegration).disconnect(socialIntegration.key)
            .andThen(Observable.just(socialIntegration))
      }
      .toList()

   fun checkStateAndGetDisconnectedNames() = shouldCheckStateSubject
      .filter { !skipChecks }
      .doOnNext { skipChecks = true }
      .flatMap {
         // doFinally clears skipChecks after success, error or disposal, so the next trigger runs
         // again. onErrorResumeNext keeps the outer stream alive after a failed run.
         checkState()
            .flattenAsObservable { it }
            .map { it.type.nameRes }
            .toList()
            .doFinally { skipChecks = false }
            .flatMapObservable { disconnectedNames ->
               when {
                  // If an FB and a TWITTER integration were disconnected, this emits their two
                  // nameRes values; if none were, it emits nothing.
                  disconnectedNames.isEmpty() -> Observable.empty<List<Int>>()
                  else -> Observable.just(disconnectedNames)
               }
            }
            .doOnError(errorHandlerRepository::handleErrorAndShowNothing)
            .onErrorResumeNext(Observable.empty<List<Int>>())
      }

   /**
    * A call made while a check is running is dropped by the filter, not queued.
    */
   fun shouldCheckState() = shouldCheckStateSubject.onNext(Unit)
}
