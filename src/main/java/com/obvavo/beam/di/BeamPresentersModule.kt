/*
 * Registers with Koin, through one invoke call on a Module, how to build each presenter that the
 * app's screens and editor pages ask for. Each entry is a factory definition keyed by a contract's
 * Presenter interface or, in a few cases, a concrete presenter class. The lambda hands ctx and the
 * caller's parameters (it) unchanged to a per-screen factory or provider object, so construction
 * and its dependencies live outside this module. Nothing is built while the module is set up: Koin
 * runs a lambda only when that type is requested, and because these are factory definitions it
 * runs again on every request rather than keeping one result. SelectIntegrationsContract.Presenter
 * is the only type registered twice, and its two entries are separated by name.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract
import com.obvavo.beam.presentation.accountSettings.brandSettings.BrandSettingsContract
import com.obvavo.beam.presentation.accountSettings.brandSettings.badgeSettings.BadgeSettingsContract
import com.obvavo.beam.presentation.accountSettings.brandSettings.badgeSettings.badgeSettingsPage.BadgeSettingsPagePresenter
import com.obvavo.beam.presentation.accountSettings.brandSettings.brandColors.BrandColorsContract
import com.obvavo.beam.presentation.accountSettings.brandSettings.businessType.BusinessTypeContract
import com.obvavo.beam.presentation.accountSettings.brandSettings.etsyIntegration.EtsyIntegrationContract
import com.obvavo.beam.presentation.accountSettings.helpSettings.HelpSettingsContract
import com.obvavo.beam.presentation.accountSettings.legalSettings.LegalSettingsContract
import com.obvavo.beam.presentation.askNotification.AskNotificationContract
import com.obvavo.beam.presentation.buySubscription.BuySubscriptionContract
import com.obvavo.beam.presentation.chooseAlternativeTemplate.ChooseAlternativeTemplateContract
import com.obvavo.beam.presentation.chooseAlternativeTemplate.chooseAlternativeTemplatePage.ChooseAlternativeTemplatePageContract
import com.obvavo.beam.presentation.chooseBeam.ChooseBeamContract
import com.obvavo.beam.presentation.chooseBeam.chooseBeamPage.ChooseBeamPageContract
import com.obvavo.beam.presentation.chooseContentType.ChooseContentTypeContract
import com.obvavo.beam.presentation.create.chooseProductTemplate.ChooseProductTemplateContract
import com.obvavo.beam.presentation.create.chooseProductTemplate.chooseProductTemplatePage.ChooseProductTemplatePageContract
import com.obvavo.beam.presentation.create.chooseSource.CreateChooseSourceContract
import com.obvavo.beam.presentation.create.etsyProductsList.EtsyProductListContract
import com.obvavo.beam.presentation.create.funnelList.FunnelListContract
import com.obvavo.beam.presentation.create.grProductsList.GrProductListContract
import com.obvavo.beam.presentation.create.grShopsList.GrShopsListContract
import com.obvavo.beam.presentation.dashboard.DashboardContract
import com.obvavo.beam.presentation.debug.DebugContract
import com.obvavo.beam.presentation.deleteAccount.DeleteAccountContract
import com.obvavo.beam.presentation.deleteAccount.deleteAccountSurvey.DeleteAccountSurveyContract
import com.obvavo.beam.presentation.editor.backgroundColorPage.BackgroundColorPagePresenter
import com.obvavo.beam.presentation.editor.badge.BadgePagePresenter
import com.obvavo.beam.presentation.editor.badgePosition.BadgePositionPageContract
import com.obvavo.beam.presentation.editor.imageElement.etsy.page.EtsyPageContract
import com.obvavo.beam.presentation.editor.imageElement.etsy.search.EtsySearchPresenter
import com.obvavo.beam.presentation.editor.imageElement.imageFilterPage.ImageFilterPageContract
import com.obvavo.beam.presentation.editor.imageElement.imageSelectPage.ImageSelectPageContract
import com.obvavo.beam.presentation.editor.imageElement.unsplash.details.UnsplashDetailsContract
import com.obvavo.beam.presentation.editor.imageElement.unsplash.page.UnsplashPageContract
import com.obvavo.beam.presentation.editor.imageElement.unsplash.search.UnsplashSearchPresenter
import com.obvavo.beam.presentation.editor.products.ProductsPageContract
import com.obvavo.beam.presentation.editor.shapeElement.shapeColorPage.ShapeColorPagePresenter
import com.obvavo.beam.presentation.editor.textElement.textColorPage.TextColorPagePresenter
import com.obvavo.beam.presentation.editor.textElement.textFontPage.TextFontPageContract
import com.obvavo.beam.presentation.editor.textElement.textFontVariantPageFragment.TextFontVariantPageContract
import com.obvavo.beam.presentation.editor.textElement.textSizePage.TextSizePageContract
import com.obvavo.beam.presentation.freemium.FreemiumUpgradeContract
import com.obvavo.beam.presentation.login.gr.LoginGrContract
import com.obvavo.beam.presentation.main.MainContract
import com.obvavo.beam.presentation.myBeams.MyBeamsContract
import com.obvavo.beam.presentation.myBeams.beamDetails.BeamDetailsContract
import com.obvavo.beam.presentation.myBeams.draftsPage.DraftsPageContract
import com.obvavo.beam.presentation.myBeams.publishedPage.PublishedPageContract
import com.obvavo.beam.presentation.notificationSettings.NotificationSettingsContract
import com.obvavo.beam.presentation.reLogin.ReLoginContract
import com.obvavo.beam.presentation.record.RecordContract
import com.obvavo.beam.presentation.route.RouteContract
import com.obvavo.beam.presentation.searchBeam.SearchBeamContract
import com.obvavo.beam.presentation.share.ShareRequirementsContract
import com.obvavo.beam.presentation.share.description.ShareDescriptionContract
import com.obvavo.beam.presentation.share.description.chooseItemsToAdd.ChooseItemsToAddContract
import com.obvavo.beam.presentation.share.description.link.LandingPagesLinkContract
import com.obvavo.beam.presentation.share.description.marketingSlogan.MarketingSloganContract
import com.obvavo.beam.presentation.share.description.productDescription.ProductDescriptionContract
import com.obvavo.beam.presentation.share.details.ShareDetailsContract
import com.obvavo.beam.presentation.share.selectIntegrations.SelectIntegrationsContract
import com.obvavo.beam.presentation.share.upload.UploadContract
import com.obvavo.beam.presentation.share.upload.error.UploadErrorContract
import com.obvavo.beam.presentation.socialMediaIntegrations.SocialMediaIntegrationsContract
import com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.addBeamToGroup.AddBeamToGroupContract
import com.obvavo.beam.presentation.upgradeGetResponse.UpgradeGetResponseContract
import com.obvavo.beam.presentation.webView.WebViewContract
import com.obvavo.beam.presentation.wizard.WizardContract
import com.obvavo.beam.presentation.wizard.chooseWizardTemplate.ChooseWizardTemplateContract
import com.obvavo.beam.presentation.wizard.chooseWizardTemplate.chooseWizardTemplatePage.ChooseWizardTemplatePageContract
import com.obvavo.beam.presentation.wizard.textEdit.WizardTextEditContract

import org.koin.core.module.Module
import org.koin.core.module.factory

/**
 * Implementing Function1<Module, Unit> lets a caller apply this like a function,
 * BeamPresentersModule()(module), to fill a Module it already holds. The class keeps no fields, so
 * its only effect is what invoke adds to the module it is given.
 */
internal class BeamPresentersModule : Function1<Module, Unit> {
    /**
     * Only definitions are added here, and none of the lambdas below runs yet. A factory that
     * throws or lacks a dependency therefore shows up when its presenter is first injected, not
     * while the module is being built.
     */
    override fun invoke(module: Module) {
        // No lambda here reads anything itself from it, the parameters the requester supplied when
        // resolving; each one passes them on together with ctx. What a screen must pass when
        // injecting is therefore set by the factory being called, such as LoginGrPresenterFactory
        // for this entry.
        module.factory<LoginGrContract.Presenter> {
            LoginGrPresenterFactory(ctx, it)
        }
        // Lookup goes by the type argument plus an optional name, not by position, so reordering
        // entries changes nothing. Apart from SelectIntegrationsContract.Presenter, each type is
        // registered once, so no entry overrides another.
        module.factory<MainContract.Presenter> {
            MainPresenterFactory.instance(ctx, it)
        }
        module.factory<DashboardContract.Presenter> {
            // Factories expose different entry points: a direct call, instance, method, create,
            // createPresenter or a createXPresenter name. Every entry still passes the same two
            // arguments in the same order, ctx then it. When changing one, follow the name that
            // factory declares rather than the pattern of the entries around it.
            DashboardPresenterFactory.method(ctx, it)
        }
        // Same contract as the other entries, just written on one line.
        module.factory<MyBeamsContract.Presenter> { MyBeamsPresenterFactory.createPresenter(ctx, it) }
        module.factory<AccountSettingsContract.Presenter> {
            AccountSettingsPresenterFactory.createAccountSettingsPresenter(ctx, it)
        }
        module.factory<HelpSettingsContract.Presenter> {
            HelpSettingsPresenterProvider.instance(ctx, it)
        }
        module.factory<LegalSettingsContract.Presenter> {
            LegalSettingsPresenterProvider.instance(ctx, it)
        }
        module.factory<ReLoginContract.Presenter> {
            ReLoginPresenterFactory(ctx, it)
        }
        module.factory<BeamDetailsContract.Presenter> {
            BeamDetailsPresenterFactory.instance(ctx, it)
        }
        module.factory<ChooseBeamContract.Presenter> {
            ChooseBeamPresenterFactory.create(ctx, it)
        }
        // Because this is a factory, each page that resolves this presenter gets its own object
        // built from the parameters it passed. Pages shown side by side therefore share no
        // presenter object through this definition.
        module.factory<ChooseBeamPageContract.Presenter> {
            ChooseBeamPagePresenterFactory.method(ctx, it)
        }
        module.factory<DraftsPageContract.Presenter> {
            DraftsPagePresenterFactory.createDraftsPresenter(ctx, it)
        }
        module.factory<PublishedPageContract.Presenter> {
            // Here createPresenter is called with ctx as its receiver inside
            // with(PublishedPagePresenterFactory.instance). That form lets the call reach an
            // extension declared as a member of the instance's type, which needs the instance in
            // scope as dispatch receiver. Dropping the with block would leave such a call
            // unresolved.
            with(PublishedPagePresenterFactory.instance) { ctx.createPresenter(it) }
        }
        module.factory<SocialMediaIntegrationsContract.Presenter> {
            SocialMediaIntegrationsPresenterProvider.instance(ctx, it)
        }
        module.factory<RecordContract.Presenter> {
            RecordPresenterDefinition.create(ctx, it)
        }
        // This entry and the two after it are keyed by concrete presenter classes, not by a
        // contract's Presenter interface. Code that injects them must name the class itself,
        // because a request for an interface they implement is not matched by these definitions.
        module.factory<TextColorPagePresenter> {
            TextColorPagePresenterFactory(ctx, it)
        }
        module.factory<ShapeColorPagePresenter> {
            ShapeColorPagePresenterFactory(ctx, it)
        }
        module.factory<BackgroundColorPagePresenter> {
            BackgroundColorPagePresenterFactory(ctx, it)
        }
        module.factory<TextSizePageContract.Presenter> {
            TextSizePagePresenterFactory(ctx, it)
        }
        module.factory<ImageSelectPageContract.Presenter> {
            ImageSelectPagePresenterFactory(ctx, it)
        }
        module.factory<ImageFilterPageContract.Presenter> {
            ImageFilterPagePresenterFactory(ctx, it)
        }
        module.factory<EtsyPageContract.Presenter> {
            EtsyPagePresenterFactory(ctx, it)
        }
        module.factory<EtsyIntegrationContract.Presenter> {
            EtsyIntegrationPresenterFactory(ctx, it)
        }
        module.factory<UnsplashPageContract.Presenter> {
            UnsplashPagePresenterFactory(ctx, it)
        }
        module.factory<UnsplashDetailsContract.Presenter> {
            UnsplashDetailsPresenterFactory(ctx, it)
        }
        // The key is the class UnsplashSearchPresenter, so consumers must inject that exact type.
        module.factory<UnsplashSearchPresenter> {
            UnsplashSearchPresenterFactory(ctx, it)
        }
        // This entry is keyed by the concrete EtsySearchPresenter, the same way as the Unsplash
        // search entry above. The two search presenters are separate keys, so neither definition
        // can stand in for the other.
        module.factory<EtsySearchPresenter> {
            EtsySearchPresenterFactory(ctx, it)
        }
        module.factory<ProductsPageContract.Presenter> {
            ProductsPagePresenterFactory(ctx, it)
        }
        module.factory<TextFontPageContract.Presenter> {
            TextFontPagePresenterFactory.instance(ctx, it)
        }
        module.factory<TextFontVariantPageContract.Presenter> {
            TextFontVariantPagePresenterFactory.instance(ctx, it)
        }
        module.factory<ChooseContentTypeContract.Presenter> {
            ChooseContentTypePresenterFactory.instance(ctx, it)
        }
        module.factory<ShareDetailsContract.Presenter> {
            ShareDetailsPresenterFactory.instance(ctx, it)
        }
        // Two presenters for the same contract, told apart by definition name
        module.factory<SelectIntegrationsContract.Presenter>("integrations_select") {
            // Resolving this contract must name one of the two definitions. Neither is registered
            // without a name, so a plain request for SelectIntegrationsContract.Presenter finds
            // nothing.
            SelectIntegrationsPresenterFactory.create(ctx, it)
        }
        module.factory<SelectIntegrationsContract.Presenter>("integrations_select_and_share") {
            // This entry is built by a different factory from the one above. Names are plain
            // strings checked at lookup, so a misspelled name in a consumer is only caught when
            // that consumer resolves it.
            SelectIntegrationsAndSharePresenterFactory.create(ctx, it)
        }
        module.factory<ShareRequirementsContract.Presenter> {
            ShareRequirementsPresenterFactory.create(ctx, it)
        }
        module.factory<UploadContract.Presenter> { UploadPresenterFactory.create(ctx, it) }
        module.factory<UploadErrorContract.Presenter> {
            UploadErrorPresenterFactory.create(ctx, it)
        }
        // Keyed by the concrete BadgePagePresenter class.
        module.factory<BadgePagePresenter> {
            BadgePagePresenterFactory(ctx, it)
        }
        // BadgeSettingsPagePresenter from the account settings screens and BadgePagePresenter from
        // the editor are distinct classes and so distinct keys. Each screen gets the presenter of
        // the exact class it asks for.
        module.factory<BadgeSettingsPagePresenter> {
            BadgeSettingsPagePresenterFactory(ctx, it)
        }
        module.factory<BadgePositionPageContract.Presenter> {
            BadgePositionPagePresenterFactory(ctx, it)
        }
        // Nothing in this module limits the debug presenter to any build type. It is registered
        // whenever invoke runs, like every other entry.
        module.factory<DebugContract.Presenter> {
            DebugPresenterFactory(ctx, it)
        }
        module.factory<RouteContract.Presenter> {
            RoutePresenterFactory(ctx, it)
        }
        module.factory<BuySubscriptionContract.Presenter> {
            BuySubscriptionPresenterFactory.method(ctx, it)
        }
        module.factory<DeleteAccountContract.Presenter> {
            DeleteAccountPresenterFactory.method(ctx, it)
        }
        module.factory<DeleteAccountSurveyContract.Presenter> {
            DeleteAccountSurveyPresenterFactory.method(ctx, it)
        }
        module.factory<SearchBeamContract.Presenter> {
            SearchBeamPresenterFactory.method(ctx, it)
        }
        module.factory<NotificationSettingsContract.Presenter> {
            NotificationSettingsPresenterFactory.method(ctx, it)
        }
        // The entries from here through BrandColors and BadgeSettings all call createPresenter
        // with ctx and it as plain arguments. This differs from the with(...instance) form used
        // for PublishedPageContract, where ctx is the receiver.
        module.factory<AskNotificationContract.Presenter> {
            AskNotificationPresenterFactory.createPresenter(ctx, it)
        }
        module.factory<WebViewContract.Presenter> {
            WebViewPresenterFactory.createPresenter(ctx, it)
        }
        module.factory<AddBeamToGroupContract.Presenter> {
            AddBeamToGroupPresenterFactory.createPresenter(ctx, it)
        }
        module.factory<ChooseAlternativeTemplateContract.Presenter> {
            ChooseAlternativeTemplatePresenterFactory.createPresenter(ctx, it)
        }
        module.factory<ChooseAlternativeTemplatePageContract.Presenter> {
            ChooseAlternativeTemplatePagePresenterFactory.createPresenter(ctx, it)
        }
        module.factory<BrandSettingsContract.Presenter> {
            BrandSettingsPresenterFactory.createPresenter(ctx, it)
        }
        module.factory<BrandColorsContract.Presenter> {
            BrandColorsPresenterFactory.createPresenter(ctx, it)
        }
        module.factory<BadgeSettingsContract.Presenter> {
            BadgeSettingsPresenterFactory.createPresenter(ctx, it)
        }
        module.factory<BusinessTypeContract.Presenter> {
            BusinessTypePresenterFactory.createBusinessTypePresenter(ctx, it)
        }
        module.factory<WizardContract.Presenter> {
            WizardPresenterFactory.createWizardPresenter(ctx, it)
        }
        module.factory<WizardTextEditContract.Presenter> {
            WizardTextEditPresenterFactory.createWizardTextEditPresenter(ctx, it)
        }
        module.factory<CreateChooseSourceContract.Presenter> {
            CreateChooseSourcePresenterFactory.createChooseSourcePresenter(ctx, it)
        }
        module.factory<EtsyProductListContract.Presenter> {
            EtsyProductListPresenterFactory.createEtsyProductListPresenter(ctx, it)
        }
        module.factory<FunnelListContract.Presenter> {
            FunnelListPresenterFactory.createFunnelListPresenter(ctx, it)
        }
        module.factory<GrShopsListContract.Presenter> {
            GrShopsListPresenterFactory.createGrShopsListPresenter(ctx, it)
        }
        // From here down to the ChooseWizardTemplatePage entry, each entry uses the same
        // with(...instance) form as PublishedPageContract above. The same scoping reason applies
        // to each of these createPresenter calls.
        module.factory<GrProductListContract.Presenter> {
            with(GrProductListPresenterFactory.instance) { ctx.createPresenter(it) }
        }
        module.factory<ShareDescriptionContract.Presenter> {
            with(ShareDescriptionPresenterFactory.instance) { ctx.createPresenter(it) }
        }
        module.factory<LandingPagesLinkContract.Presenter> {
            with(LandingPagesLinkPresenterFactory.instance) { ctx.createPresenter(it) }
        }
        module.factory<ChooseProductTemplateContract.Presenter> {
            with(ChooseProductTemplatePresenterFactory.instance) { ctx.createPresenter(it) }
        }
        module.factory<ChooseProductTemplatePageContract.Presenter> {
            with(ChooseProductTemplatePagePresenterFactory.instance) { ctx.createPresenter(it) }
        }
        module.factory<ChooseWizardTemplateContract.Presenter> {
            with(ChooseWizardTemplatePresenterFactory.instance) { ctx.createPresenter(it) }
        }
        module.factory<ChooseWizardTemplatePageContract.Presenter> {
            with(ChooseWizardTemplatePagePresenterFactory.instance) { ctx.createPresenter(it) }
        }
        // Provider objects here are called like HelpSettingsPresenterProvider and
        // LegalSettingsPresenterProvider, through an instance entry that takes ctx and the
        // parameters.
        module.factory<UpgradeGetResponseContract.Presenter> {
            UpgradeGetResponsePresenterProvider.instance(ctx, it)
        }
        module.factory<ChooseItemsToAddContract.Presenter> {
            ChooseItemsToAddPresenterProvider.instance(ctx, it)
        }
        module.factory<ProductDescriptionContract.Presenter> {
            ProductDescriptionPresenterProvider.instance(ctx, it)
        }
        module.factory<MarketingSloganContract.Presenter> {
            MarketingSloganPresenterProvider.instance(ctx, it)
        }
        // To add a screen, add a factory here keyed by the type the screen injects. If a screen's
        // type has no entry, the screen fails only when it resolves its presenter, because Koin
        // checks definitions at lookup rather than when this module is filled.
        module.factory<FreemiumUpgradeContract.Presenter> {
            FreemiumUpgradePresenterProvider.instance(ctx, it)
        }
    }
}
