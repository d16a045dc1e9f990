/*
 * Wires the app's dependency graph for Koin. Presenters are declared as factories, so each request
 * builds a new one. Repositories, clients and SDK helpers are declared as singles, built once per
 * container and shared by every consumer. Presenter constructor arguments come from positional
 * get() calls that Koin resolves by type from any loaded module. The three modules are gathered
 * into one list for startup.
 */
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
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.integrations.FbGroupsRepository
import com.obvavo.beam.repositories.integrations.FbPagesRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.DefinitionContext
import org.koin.core.scope.Scope
import org.koin.dsl.module

object BeamModule {

    /**
     * Declared const, so the strings are inlined at compile time and can be used where a constant
     * expression is needed, such as annotation arguments.
     */
    const val BEAN_NAME_INTEGRATIONS_SELECT = "integrations_select"
    const val BEAN_NAME_INTEGRATIONS_SELECT_AND_SHARE = "integrations_select_and_share"

    /**
     * Builds a client with OkHttp's default settings; no interceptors, timeouts or cache are set
     * here.
     */
    internal fun createOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    /**
     * Created through the Facebook SDK factory; because it is registered as a single below, every
     * consumer that injects it receives the same instance.
     */
    internal fun createCallbackManager(): CallbackManager = CallbackManager.Factory.create()

    /**
     * The get() calls in these lambdas run only when a presenter is requested, so this module
     * loads even if a binding it needs lives in another module or is absent; the failure shows up
     * at lookup.
     */
    val beamModule = module {

        // A factory gives each caller a fresh presenter, so state held by one screen's presenter
        // is never seen by another.
        factory<WelcomeContract.Presenter> { WelcomePresenter(get()) }

        // Each get() resolves one constructor parameter from the type declared at that position;
        // the number of calls must match the constructor's arity or the code does not compile.
        factory<FbGroupsContract.Presenter> { FbGroupsPresenter(get(), get(), get(), get()) }
        factory<FbPagesContract.Presenter> { FbPagesPresenter(get(), get(), get()) }

        factory<LoginContract.Presenter> { LoginPresenter(get(), get(), get(), get()) }

        factory<SizeFilterContract.Presenter> { SizeFilterPresenter(get(), get(), get()) }

        // Sixteen positional get() calls, in rows of 4, 7 and 5. Since each is resolved by the
        // parameter type at its position, two parameters of the same type receive the same
        // binding.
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
     * In each lambda here, it is the parameter set supplied at lookup and is forwarded unchanged
     * to the definition; ctx comes from the Scope extension at the end of the file.
     */
    val repositoryModule = module {

        // Single definitions are built on first request and then cached for the container's
        // lifetime.
        single { createOkHttpClient() }
        single { createCallbackManager() }

        // The type argument registers the result under the interface, so consumers must ask for
        // AuthenticationRepository rather than a concrete class.
        single<AuthenticationRepository> { AuthenticationRepositoryProvider.instance(ctx, it) }
        single<NetworkStateRepository> { NetworkStateRepositoryProvider.instance(ctx, it) }
        single<FirebaseConfigRepository> { FirebaseConfigRepositoryDefinition(ctx, it) }
        single<AnalyticsRepository> { AnalyticsRepositoryProvider.instance(ctx, it) }

        single<LocalSettingsRepository> { LocalSettingsRepositoryProvider.instance(ctx, it) }
        single<UserSettingsRepository> { UserSettingsRepositoryDefinition(ctx, it) }
        // with brings the factory object's members into scope, which lets create, an extension
        // declared inside that object, be called on ctx.
        single<IntegrationsRepository> { with(IntegrationsRepositoryFactory) { ctx.create(it) } }

        // With no type argument, the binding is registered under the inferred return type of the
        // call, so consumers must request exactly that type.
        single { FacebookLoginRepositoryDefinition(ctx, it) }
        single<FbPagesRepository> { FbPagesRepositoryDefinition(ctx, it) }
        single<FbGroupsRepository> { FbGroupsRepositoryDefinition(ctx, it) }
        single { FacebookSdkShareRepositoryDefinition(ctx, it) }

        // The order of these entries does not affect resolution: Koin looks each type up on
        // demand, so a definition may depend on one declared later or in another module. A second
        // definition for a type that is already bound clashes with the first unless overriding is
        // allowed.
        single { ActiveAnimationRepositoryDefinition.instance(ctx, it) }
        single { AlternativeTemplatesRepositoryDefinition.create(ctx, it) }
        single { AnimationBadgeRepositoryDefinition.instance(ctx, it) }
        single { AnimationColorRepositoryDefinition.INSTANCE(ctx, it) }
        single { AnimationEditorRepositoryDefinition.instance(ctx, it) }
        // Same pattern as the other with(...) lines: the create extension is only reachable inside
        // the factory object's scope.
        single { with(AppEventsLoggerFactory) { ctx.create(it) } }
        single { AppInvitesRepositoryDefinition(ctx, it) }
        single { AssetsCacheDefinition(ctx, it) }
        single { AssetsFileRepositoryDefinition(ctx, it) }
        single { AssetsMemoryCacheRepositoryDefinition(ctx, it) }
        single { AssetsRepositoryDefinition(ctx, it) }
        single { AuthStateRepositoryDefinition(ctx, it) }
        single { BadgesRepositoryDefinition(ctx, it) }
        single { BeamListRepositoryDefinition.INSTANCE(ctx, it) }
        single { BeamRestApiRepositoryProvider.instance(ctx, it) }
        single { with(BusinessTypeRepositoryFactory) { ctx.create(it) } }
        single { CategoriesRepositoryDefinition(ctx, it) }
        single { with(ClipboardManagerFactory) { ctx.create(it) } }
        single { CommonDialogsFactoryDefinition.INSTANCE(ctx, it) }
        single { DraftsRepositoryDefinition.INSTANCE(ctx, it) }
        single { ErrorHandlerRepositoryProvider.instance(ctx, it) }
        single { with(EtsyRepositoryFactory) { ctx.create(it) } }
        single { FbIntegrationRepositoryDefinition(ctx, it) }
        single { FbStatsRepositoryDefinition(ctx, it) }
        single { FirebaseAuthProvider.instance(ctx, it) }
        single { FirebaseDatabaseDefinition(ctx, it) }
        single { FirebaseDynamicLinksProvider.instance(ctx, it) }
        single { FirebaseMessagingProvider.instance(ctx, it) }
        single { FirebaseStorageDefinition(ctx, it) }
        single { FontsCacheRepositoryDefinition(ctx, it) }
        single { GoogleLoginRepositoryDefinition(ctx, it) }
        single { GraphApiFbShareRepositoryDefinition.INSTANCE(ctx, it) }
        single { GrFunnelWizardRepositoryDefinition.instance(ctx, it) }
        single { with(GrMultimediaRepositoryFactory) { ctx.create(it) } }
        single { with(GrRestApiRepositoryFactory) { ctx.create(it) } }
        single { HashTagsRepositoryDefinition(ctx, it) }
        single { ImageCacheRepositoryDefinition.create(ctx, it) }
        single { ImageFilterRepositoryDefinition.instance(ctx, it) }
        single { InstagramRepositoryDefinition(ctx, it) }
        single { InstagramShareRepositoryDefinition.instance(ctx, it) }
        single { IntegrationStateRepositoryDefinition.instance(ctx, it) }
        single { IntentShareRepositoryDefinition.INSTANCE(ctx, it) }
        // Like its neighbours, this is built lazily, so nothing it sets up happens until something
        // first injects it.
        single { JobSchedulerDefinition.create(ctx, it) }
        single { LocalDataRepositoryDefinition(ctx, it) }
        single { LocalPhotosRepositoryDefinition.instance(ctx, it) }
        single { LottieAnimationParserDefinition(ctx, it) }
        single { with(MarketingSloganRepositoryFactory) { ctx.create(it) } }
        single { MediaFileAdderDefinition.create(ctx, it) }
        single { MoveItemsRepositoryDefinition.create(ctx, it) }
        single { NotificationChannelsRepositoryDefinition.create(ctx, it) }
        single { NotificationManagerDefinition.create(ctx, it) }
        single { NotificationsRepositoryDefinition.INSTANCE(ctx, it) }
        single { NotificationsSchedulerDefinition.create(ctx, it) }
        single { NotificationsUiRepositoryDefinition(ctx, it) }
        single { ProductsRepositoryDefinition(ctx, it) }
        single { PublishedBeamsRepositoryDefinition(ctx, it) }
        single { QueueRepositoryDefinition(ctx, it) }
        single { RateAppRepositoryDefinition.create(ctx, it) }
        single { RecordFilesRepositoryDefinition.instance(ctx, it) }
        single { ShareDescriptionRepositoryDefinition(ctx, it) }
        single { SharedPreferencesRepositoryDefinition.INSTANCE(ctx, it) }
        single { SocialIntegrationsErrorsRepositoryDefinition(ctx, it) }
        single { StatsCacheRepositoryDefinition.create(ctx, it) }
        single { SubscriptionRepositoryDefinition.INSTANCE(ctx, it) }
        single { SummaryStatsRepositoryDefinition.instance(ctx, it) }
        single { TemplateStatsRepositoryDefinition.INSTANCE(ctx, it) }
        single { TutorialRepositoryDefinition(ctx, it) }
        single { TwitterRepositoryDefinition(ctx, it) }
        single { TwitterShareRepositoryDefinition(ctx, it) }
        single { with(TwitterStatsRepositoryFactory) { ctx.create(it) } }
        single { UndoRedoRepositoryDefinition(ctx, it) }
        single { UnsplashRepositoryDefinition(ctx, it) }
        single { WebinarsRepositoryDefinition(ctx, it) }
        // Last repository entry; a new repository added here becomes visible to presenters in the
        // other modules without any import or ordering change.
        single { with(WizardRepositoryFactory) { ctx.create(it) } }
    }

    /**
     * The module's definitions come from a BeamPresentersModule instance invoked with this
     * module's DSL receiver, so whatever that call declares ends up in presentersModule.
     */
    val presentersModule = module { BeamPresentersModule()(this) }

    /** What the Application passes to startKoin, after androidContext(). */
    val modules = listOf(beamModule, repositoryModule, presentersModule)
}

/**
 * A getter, not a stored value: each access wraps the scope that is currently resolving a
 * definition in a new DefinitionContext, and that context is what the definition calls above
 * receive.
 */
internal val Scope.ctx get() = DefinitionContext(this)
