/*
 * Builds the debug screen presenter from six repositories and an Android ClipboardManager, all
 * taken from the Koin definition context. The result is returned as the DebugContract.Presenter
 * interface.
 */
package com.obvavo.beam.di

import android.content.ClipboardManager
import com.obvavo.beam.presentation.debug.DebugContract
import com.obvavo.beam.presentation.debug.DebugPresenter
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.notifications.NotificationsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object DebugPresenterFactory : (DefinitionContext, DefinitionParameters) -> DebugContract.Presenter {
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) = context.run {
        // ClipboardManager is an Android system service, so it resolves only if the container has
        // a definition registered for it. Like the repositories, it is passed positionally in
        // constructor order.
        DebugPresenter(
            get<SubscriptionRepository>(),
            get<AuthStateRepository>(),
            get<LocalSettingsRepository>(),
            get<UserSettingsRepository>(),
            get<NotificationsRepository>(),
            get<AuthenticationRepository>(),
            get<ClipboardManager>()
        )
    }
}
