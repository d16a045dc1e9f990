/*
 * Creates the buy-subscription presenter from five repositories resolved out of the Koin
 * container, and exposes it only as its contract interface. The work lives in one lambda with the
 * definition signature Koin expects, and it runs with the definition context at resolution time.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.buySubscription.BuySubscriptionContract
import com.obvavo.beam.presentation.buySubscription.BuySubscriptionPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.notifications.NotificationsRepository

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object BuySubscriptionPresenterFactory{

    /**
     * Each get asks for the unqualified definition of that type in the context's current scope and
     * passes no parameters; the positions must match the presenter's constructor.
     */
    val method : (DefinitionContext, DefinitionParameters) -> BuySubscriptionContract.Presenter = { scope : DefinitionContext,
                                    parameters : DefinitionParameters ->

        BuySubscriptionPresenter(
                scope.koin.get<SubscriptionRepository>(SubscriptionRepository::class, null, scope.currentScope, null),
                scope.koin.get<AnalyticsRepository>(AnalyticsRepository::class, null, scope.currentScope, null),
                scope.koin.get<NetworkStateRepository>(NetworkStateRepository::class, null, scope.currentScope, null),
                scope.koin.get<NotificationsRepository>(NotificationsRepository::class, null, scope.currentScope, null),
                scope.koin.get<FirebaseConfigRepository>(FirebaseConfigRepository::class, null, scope.currentScope, null)
        )

    }
}
