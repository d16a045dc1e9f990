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
import com.obvavo.beam.presentation.editor.EditorContract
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
import com.obvavo.beam.presentation.editor.textElement.textEdit.TextEditContract
import com.obvavo.beam.presentation.editor.textElement.textFontPage.TextFontPageContract
import com.obvavo.beam.presentation.editor.textElement.textFontVariantPageFragment.TextFontVariantPageContract
import com.obvavo.beam.presentation.editor.textElement.textSizePage.TextSizePageContract
import com.obvavo.beam.presentation.freemium.FreemiumUpgradeContract
import com.obvavo.beam.presentation.login.LoginContract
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
import com.obvavo.beam.presentation.sizeFilter.SizeFilterContract
import com.obvavo.beam.presentation.socialMediaIntegrations.SocialMediaIntegrationsContract
import com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.FbGroupsContract
import com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.addBeamToGroup.AddBeamToGroupContract
import com.obvavo.beam.presentation.socialMediaIntegrations.fbPages.FbPagesContract
import com.obvavo.beam.presentation.upgradeGetResponse.UpgradeGetResponseContract
import com.obvavo.beam.presentation.webView.WebViewContract
import com.obvavo.beam.presentation.welcome.WelcomeContract
import com.obvavo.beam.presentation.wizard.WizardContract
import com.obvavo.beam.presentation.wizard.chooseWizardTemplate.ChooseWizardTemplateContract
import com.obvavo.beam.presentation.wizard.chooseWizardTemplate.chooseWizardTemplatePage.ChooseWizardTemplatePageContract
import com.obvavo.beam.presentation.wizard.textEdit.WizardTextEditContract

import org.koin.core.module.Module
import org.koin.core.module.factory

/**
 * Fills a Koin module with one factory per screen presenter, and is invoked with the Module to
 * fill, so every definition lands in whatever module the caller passes in. Keeping a type on its
 * own Function1 lets the presenter wiring be added to a module separately from the rest of the
 * dependency graph.
 */
internal class BeamPresentersModule : Function1<Module, Unit> {
    /**
     * Every entry uses factory, so each resolution builds a new presenter. Two screens never share
     * one, and nothing here keeps a presenter alive across screen recreation. Any state that must
     * survive has to live in a dependency the presenter receives.
     */
    override fun invoke(module: Module) {
        // The type argument is the key callers resolve by. Here it is the contract interface, so
        // asking for the concrete presenter class would not find this definition.
        module.factory<WelcomeContract.Presenter> {
            WelcomePresenterFactory.getWelcomePresenter()
        }
        module.factory<LoginContract.Presenter> {
            // Each get() infers its type from the parameter in that position of the factory
            // method, so the number of get() calls must match the parameter count. Each type must
            // also be defined in some loaded module, or resolution fails when this presenter is
            // requested, not when the module loads.
            LoginPresenterFactory.getLoginPresenter(get(), get(), get())
        }
        module.factory<LoginGrContract.Presenter> {
            LoginGrPresenterFactory.getLoginGrPresenter(get(), get(), get())
        }
        module.factory<MainContract.Presenter> {
            MainPresenterFactory.getMainPresenter()
        }
        module.factory<DashboardContract.Presenter> {
            // Six get() calls mean six constructor parameters. Adding a parameter to
            // getDashboardPresenter needs one more get() here, or the call will not compile. If
            // two parameters share a type, both receive what that type's single definition
            // provides.
            DashboardPresenterFactory.getDashboardPresenter(
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
        // Same contract as the other entries, just written on one line. The single get() feeds the
        // one parameter of getMyBeamsPresenter.
        module.factory<MyBeamsContract.Presenter> { MyBeamsPresenterFactory.getMyBeamsPresenter(get()) }
        module.factory<AccountSettingsContract.Presenter> {
            AccountSettingsPresenterFactory.getAccountSettingsPresenter()
        }
        module.factory<HelpSettingsContract.Presenter> {
            HelpSettingsPresenterProvider.provideHelpSettingsPresenter()
        }
        module.factory<LegalSettingsContract.Presenter> {
            LegalSettingsPresenterProvider.provideLegalSettingsPresenter()
        }
        module.factory<ReLoginContract.Presenter> {
            // All seven dependencies are looked up again each time this factory runs. Whether the
            // presenter gets shared or fresh collaborators depends on how those types are defined
            // elsewhere, not on this entry.
            ReLoginPresenterFactory.getReLoginPresenter(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
        module.factory<BeamDetailsContract.Presenter> {
            BeamDetailsPresenterFactory.getBeamDetailsPresenter(get(), get())
        }
        module.factory<ChooseBeamContract.Presenter> {
            ChooseBeamPresenterFactory.getChooseBeamPresenter(get())
        }
        module.factory<ChooseBeamPageContract.Presenter> {
            ChooseBeamPagePresenterFactory.getChooseBeamPagePresenter(get())
        }
        module.factory<DraftsPageContract.Presenter> {
            DraftsPagePresenterFactory.getDraftsPresenter(get())
        }
        module.factory<PublishedPageContract.Presenter> {
            PublishedPagePresenterFactory.getPublishedPagePresenter(get())
        }
        module.factory<SocialMediaIntegrationsContract.Presenter> {
            SocialMediaIntegrationsPresenterProvider.provideSocialMediaIntegrationsPresenter(
                get(),
                get()
            )
        }
        module.factory<RecordContract.Presenter> {
            RecordPresenterDefinition.getRecordPresenter()
        }
        module.factory<FbGroupsContract.Presenter> {
            FbGroupsPresenterFactory.getFbGroupsPresenter(get(), get(), get())
        }
        module.factory<FbPagesContract.Presenter> {
            FbPagesPresenterFactory.getFbPagesPresenter(get(), get())
        }
        module.factory<SizeFilterContract.Presenter> {
            SizeFilterPresenterFactory.getSizeFilterPresenter(get())
        }
        module.factory<EditorContract.Presenter> {
            EditorPresenterFactory.getEditorPresenter()
        }
        module.factory<TextEditContract.Presenter> {
            TextEditPresenterFactory.getTextEditPresenter()
        }
        // Registered under the concrete presenter class, not a contract interface. Injection sites
        // must request TextColorPagePresenter itself, and an interface it implements will not
        // match this definition. The same applies to the other color, badge and search presenters
        // keyed by class.
        module.factory<TextColorPagePresenter> {
            TextColorPagePresenterFactory.getTextColorPagePresenter()
        }
        module.factory<ShapeColorPagePresenter> {
            ShapeColorPagePresenterFactory.getShapeColorPagePresenter()
        }
        module.factory<BackgroundColorPagePresenter> {
            BackgroundColorPagePresenterFactory.getBackgroundColorPagePresenter()
        }
        module.factory<TextSizePageContract.Presenter> {
            TextSizePagePresenterFactory.getTextSizePagePresenter()
        }
        module.factory<ImageSelectPageContract.Presenter> {
            ImageSelectPagePresenterFactory.getImageSelectPagePresenter(get(), get())
        }
        module.factory<ImageFilterPageContract.Presenter> {
            ImageFilterPagePresenterFactory.getImageFilterPagePresenter(get(), get())
        }
        module.factory<EtsyPageContract.Presenter> {
            EtsyPagePresenterFactory.getEtsyPagePresenter(get(), get(), get())
        }
        module.factory<EtsyIntegrationContract.Presenter> {
            EtsyIntegrationPresenterFactory.getEtsyIntegrationPresenter(get())
        }
        module.factory<UnsplashPageContract.Presenter> {
            UnsplashPagePresenterFactory.getUnsplashPagePresenter(get(), get())
        }
        module.factory<UnsplashDetailsContract.Presenter> {
            UnsplashDetailsPresenterFactory.getUnsplashDetailsPresenter(get())
        }
        // Six get() calls line up with the six parameters of getUnsplashSearchPresenter in order.
        // The key is the class UnsplashSearchPresenter, so consumers must inject that exact type.
        module.factory<UnsplashSearchPresenter> {
            UnsplashSearchPresenterFactory.getUnsplashSearchPresenter(
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
        module.factory<EtsySearchPresenter> {
            // The nine dependencies are resolved one by one, in parameter order, whenever this
            // presenter is requested. One missing definition makes the whole request fail, even if
            // the other eight resolve.
            EtsySearchPresenterFactory.getEtsySearchPresenter(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
        module.factory<ProductsPageContract.Presenter> {
            ProductsPagePresenterFactory.getProductsPage(get(), get())
        }
        module.factory<TextFontPageContract.Presenter> {
            TextFontPagePresenterFactory.getTextFontPagePresenter(get())
        }
        module.factory<TextFontVariantPageContract.Presenter> {
            TextFontVariantPagePresenterFactory.getTextFontVariantPagePresenter(get())
        }
        module.factory<ChooseContentTypeContract.Presenter> {
            ChooseContentTypePresenterFactory.getChooseContentTypePresenter()
        }
        module.factory<ShareDetailsContract.Presenter> {
            ShareDetailsPresenterFactory.getShareDetailsPresenter(get(), get())
        }
        // Two presenters for the same contract, told apart by definition name
        module.factory<SelectIntegrationsContract.Presenter>("integrations_select") {
            SelectIntegrationsPresenterFactory.getSelectIntegrationsPresenter()
        }
        // This shares the contract type with the entry above, and only the differing name keeps
        // the two definitions apart. A second unnamed definition for the same type would clash
        // with the first instead of adding to it.
        module.factory<SelectIntegrationsContract.Presenter>("integrations_select_and_share") {
            SelectIntegrationsAndSharePresenterFactory.getSelectIntegrationsAndSharePresenter()
        }
        module.factory<ShareRequirementsContract.Presenter> {
            ShareRequirementsPresenterFactory.getShareRequirementsPresenter()
        }
        module.factory<UploadContract.Presenter> { UploadPresenterFactory.getUploadPresenter() }
        module.factory<UploadErrorContract.Presenter> {
            UploadErrorPresenterFactory.getUploadErrorPresenter()
        }
        // Keyed by the concrete BadgePagePresenter class. Its two get() calls resolve by the
        // parameter types of getBadgePagePresenter, in order.
        module.factory<BadgePagePresenter> {
            BadgePagePresenterFactory.getBadgePagePresenter(get(), get())
        }
        module.factory<BadgeSettingsPagePresenter> {
            BadgeSettingsPagePresenterFactory.getBadgeSettingsPagePresenter(get(), get())
        }
        module.factory<BadgePositionPageContract.Presenter> {
            BadgePositionPagePresenterFactory.getBadgePositionPagePresenter()
        }
        module.factory<DebugContract.Presenter> {
            DebugPresenterFactory.getDebugPresenter(get(), get())
        }
        module.factory<RouteContract.Presenter> {
            // The four dependencies are resolved on every request, so the route presenter sees
            // their current definitions each time it is built.
            RoutePresenterFactory.getRoutePresenter(get(), get(), get(), get())
        }
        module.factory<BuySubscriptionContract.Presenter> {
            BuySubscriptionPresenterFactory.getBuySubscriptionPresenter()
        }
        module.factory<DeleteAccountContract.Presenter> {
            DeleteAccountPresenterFactory.getDeleteAccountPresenter(get())
        }
        module.factory<DeleteAccountSurveyContract.Presenter> {
            DeleteAccountSurveyPresenterFactory.getDeleteAccountSurveyPresenter(get())
        }
        module.factory<SearchBeamContract.Presenter> {
            SearchBeamPresenterFactory.getSearchBeamPresenter(get(), get())
        }
        module.factory<NotificationSettingsContract.Presenter> {
            NotificationSettingsPresenterFactory.getNotificationSettingsPresenter(get())
        }
        module.factory<AskNotificationContract.Presenter> {
            AskNotificationPresenterFactory.getAskNotificationPresenter()
        }
        module.factory<WebViewContract.Presenter> {
            WebViewPresenterFactory.getWebViewPresenter(get())
        }
        module.factory<AddBeamToGroupContract.Presenter> {
            // Four get() calls for four parameters. Reordering the parameters of
            // getAddBeamToGroupPresenter is safe here only while every parameter type stays
            // distinct, because each get() picks its type from the position it fills.
            AddBeamToGroupPresenterFactory.getAddBeamToGroupPresenter(get(), get(), get(), get())
        }
        module.factory<ChooseAlternativeTemplateContract.Presenter> {
            ChooseAlternativeTemplatePresenterFactory.getChooseAlternativeTemplatePresenter(get())
        }
        module.factory<ChooseAlternativeTemplatePageContract.Presenter> {
            ChooseAlternativeTemplatePageContract.getChooseAlternativeTemplatePagePresenter(get())
        }
        module.factory<BrandSettingsContract.Presenter> {
            BrandSettingsPresenterFactory.getBrandSettingsPresenter()
        }
        module.factory<BrandColorsContract.Presenter> {
            BrandColorsPresenterFactory.getBrandColorsPresenter(get(), get())
        }
        module.factory<BadgeSettingsContract.Presenter> {
            BadgeSettingsPresenterFactory.getBadgeSettingsPresenter(get())
        }
        module.factory<BusinessTypeContract.Presenter> {
            BusinessTypePresenterFactory.getBusinessTypePresenter(get())
        }
        module.factory<WizardContract.Presenter> {
            WizardPresenterFactory.getWizardPresenter(get(), get(), get(), get())
        }
        module.factory<WizardTextEditContract.Presenter> {
            WizardTextEditPresenterFactory.getWizardTextEditPresenter()
        }
        module.factory<CreateChooseSourceContract.Presenter> {
            CreateChooseSourcePresenterFactory.getCreateChooseSourcePresenter(get())
        }
        module.factory<EtsyProductListContract.Presenter> {
            EtsyProductListPresenterFactory.getEtsyProductsListPresenter(get(), get(), get())
        }
        module.factory<FunnelListContract.Presenter> {
            FunnelListPresenterFactory.getFunnelList(get(), get())
        }
        module.factory<GrShopsListContract.Presenter> {
            GrShopsListPresenterFactory.getGrShopsListPresenter(get(), get(), get())
        }
        module.factory<GrProductListContract.Presenter> {
            GrProductListPresenterFactory.getGrProductsListPresenter(get(), get())
        }
        module.factory<ShareDescriptionContract.Presenter> {
            ShareDescriptionPresenterFactory.getShareDescriptionPresenter(get())
        }
        module.factory<LandingPagesLinkContract.Presenter> {
            LandingPagesLinkPresenterFactory.getLandingPagesLinkPresenter(get())
        }
        module.factory<ChooseProductTemplateContract.Presenter> {
            ChooseProductTemplatePresenterFactory.getChooseTemplatePresenter(get())
        }
        module.factory<ChooseProductTemplatePageContract.Presenter> {
            ChooseProductTemplatePagePresenterFactory.getChooseTemplatePagePresenter(get())
        }
        module.factory<ChooseWizardTemplateContract.Presenter> {
            ChooseWizardTemplatePresenterFactory.getChooseWizardTemplatePresenter()
        }
        module.factory<ChooseWizardTemplatePageContract.Presenter> {
            ChooseWizardTemplatePagePresenterFactory.getChooseWizardTemplatePagePresenter()
        }
        module.factory<UpgradeGetResponseContract.Presenter> {
            UpgradeGetResponsePresenterProvider.provideUpgradeGetResponsePresenter()
        }
        module.factory<ChooseItemsToAddContract.Presenter> {
            ChooseItemsToAddPresenterProvider.provideChooseItemsToAddPresenter(get())
        }
        module.factory<ProductDescriptionContract.Presenter> {
            // Three get() calls, the last two on one line, feed the three parameters of
            // provideProductDescriptionPresenter in order.
            ProductDescriptionPresenterProvider.provideProductDescriptionPresenter(
                get(),
                get(), get()
            )
        }
        module.factory<MarketingSloganContract.Presenter> {
            MarketingSloganPresenterProvider.provideMarketingSloganPresenter(
                get(),
                get(),
                get()
            )
        }
        module.factory<FreemiumUpgradeContract.Presenter> {
            FreemiumUpgradePresenterProvider.provideFreemiumUpgradePresenter()
        }
    }
}
