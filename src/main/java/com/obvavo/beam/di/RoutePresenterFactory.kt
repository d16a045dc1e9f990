/*
 * Constructs the route presenter, exposed as RouteContract.Presenter, by resolving ten
 * repositories from the Koin definition context. They cover auth state, authentication, remote
 * config, Twitter, tutorials, the beam list, local settings, network state, app invites and Etsy.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.route.RouteContract
import com.obvavo.beam.presentation.route.RoutePresenter
import com.obvavo.beam.repositories.AppInvitesRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.database.TutorialRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.repositories.integrations.TwitterRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object RoutePresenterFactory : (DefinitionContext, DefinitionParameters) -> RouteContract.Presenter {
    /**
     * Every call runs all ten lookups and returns a newly constructed presenter. Whether the
     * repositories themselves are shared depends on how their own definitions are registered.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) = context.run {
        // The get calls are positional arguments, so any reordering must follow the constructor's
        // parameter list.
        RoutePresenter(
            get<AuthStateRepository>(),
            get<AuthenticationRepository>(),
            get<FirebaseConfigRepository>(),
            get<TwitterRepository>(),
            get<TutorialRepository>(),
            get<BeamListRepository>(),
            get<LocalSettingsRepository>(),
            get<NetworkStateRepository>(),
            get<AppInvitesRepository>(),
            get<EtsyRepository>()
        )
    }
}
