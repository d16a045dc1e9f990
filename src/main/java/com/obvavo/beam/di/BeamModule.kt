package com.obvavo.beam.di

import com.facebook.CallbackManager
import com.obvavo.beam.presentation.editor.EditorContract
import com.obvavo.beam.presentation.editor.EditorPresenter
import com.obvavo.beam.presentation.editor.textElement.textEdit.TextEditContract
import com.obvavo.beam.presentation.editor.textElement.textEdit.TextEditPresenter
import com.obvavo.beam.presentation.login.LoginContract
import com.obvavo.beam.presentation.login.LoginPresenter
import com.obvavo.beam.presentation.sizeFilter.SizeFilterContract
import com.obvavo.beam.presentation.sizeFilter.SizeFilterPresenter
import com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.FbGroupsContract
import com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.FbGroupsPresenter
import com.obvavo.beam.presentation.socialMediaIntegrations.fbPages.FbPagesContract
import com.obvavo.beam.presentation.socialMediaIntegrations.fbPages.FbPagesPresenter
import com.obvavo.beam.presentation.welcome.WelcomeContract
import com.obvavo.beam.presentation.welcome.WelcomePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.AnalyticsRepositoryImpl
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.FirebaseConfigRepositoryImpl
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.NetworkStateRepositoryImpl
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepositoryImpl
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepositoryImpl
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepositoryImpl
import com.obvavo.beam.repositories.integrations.FacebookSdkWrapper
import com.obvavo.beam.repositories.integrations.FacebookSdkWrapperImpl
import com.obvavo.beam.repositories.integrations.FbGroupsRepository
import com.obvavo.beam.repositories.integrations.FbGroupsRepositoryImpl
import com.obvavo.beam.repositories.integrations.FbLoginRepository
import com.obvavo.beam.repositories.integrations.FbLoginRepositoryImpl
import com.obvavo.beam.repositories.integrations.FbPagesRepository
import com.obvavo.beam.repositories.integrations.FbPagesRepositoryImpl
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.login.AuthenticationRepositoryImpl
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

object BeamModule {

    const val BEAN_NAME_INTEGRATIONS_SELECT = "integrations_select"
    const val BEAN_NAME_INTEGRATIONS_SELECT_AND_SHARE = "integrations_select_and_share"

    private fun createOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    private fun createCallbackManager(): CallbackManager = CallbackManager.Factory.create()

    /**
     * Presenters use factory, so every injection builds a fresh presenter. Their arguments come
     * from get(), mostly resolved from repositoryModule, so both modules must be loaded together
     * or resolution fails when a presenter is requested.
     */
    val beamModule = module {

        factory<WelcomeContract.Presenter> { WelcomePresenter(get()) }

        factory<FbGroupsContract.Presenter> { FbGroupsPresenter(get(), get(), get(), get()) }
        factory<FbPagesContract.Presenter> { FbPagesPresenter(get(), get(), get()) }

        factory<LoginContract.Presenter> { LoginPresenter(get(), get(), get(), get()) }

        factory<SizeFilterContract.Presenter> { SizeFilterPresenter(get(), get(), get()) }

        // Each get() fills one constructor parameter by its declared type, so this count must
        // match the constructor and every parameter type needs a binding.
        factory<EditorContract.Presenter> {
            EditorPresenter(
                get(), get(), get(), get(),
                get(), get(), get(), get(), get(), get(), get(),
                get(), get(), get(), get(), get()
            )
        }

        factory<TextEditContract.Presenter> { TextEditPresenter(get(), get()) }
    }

    /**
     * Every binding here is single: built on first request, then shared by all dependents for the
     * life of the Koin container.
     */
    val repositoryModule = module {

        // Every repository that injects OkHttpClient gets this one client, so they share its
        // connection pool and settings.
        single { createOkHttpClient() }
        // All components that inject CallbackManager receive this same instance.
        single { createCallbackManager() }

        single<AuthenticationRepository> { AuthenticationRepositoryImpl(get()) }
        // androidContext() throws unless the Android context was supplied when Koin was started.
        single<NetworkStateRepository> { NetworkStateRepositoryImpl(androidContext()) }
        single<FirebaseConfigRepository> { FirebaseConfigRepositoryImpl() }
        single<AnalyticsRepository> { AnalyticsRepositoryImpl(androidContext()) }

        single<LocalSettingsRepository> { LocalSettingsRepositoryImpl(androidContext()) }
        single<UserSettingsRepository> { UserSettingsRepositoryImpl(androidContext()) }
        single<IntegrationsRepository> { IntegrationsRepositoryImpl(get(), get()) }

        single<FbLoginRepository> { FbLoginRepositoryImpl(get(), get(), get()) }
        single<FbPagesRepository> { FbPagesRepositoryImpl(get(), get(), get(), get()) }
        single<FbGroupsRepository> { FbGroupsRepositoryImpl(get(), get(), get(), get(), get()) }
        single<FacebookSdkWrapper> { FacebookSdkWrapperImpl() }
    }
}
