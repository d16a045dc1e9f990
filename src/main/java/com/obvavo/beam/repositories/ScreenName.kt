/*
 * Gives each screen a string label in screenName. Code that matches screens by label must compare
 * against screenName, because several labels differ from the constant's spelling. Every label is
 * distinct, so each label maps back to exactly one constant.
 */
package com.obvavo.beam.repositories

enum class ScreenName(val screenName: String) {
    DASHBOARD("Dashboard"),
    CREATE("Create"),
    WELCOME_SCREEN("WelcomeScreen"),
    GR_SHOPS("GRShops"),
    AUTOFUNNELS_LIST("AutofunnelsList"),
    /**
     * The label is singular ("Autofunnel") even though the constant is plural.
     */
    AUTOFUNNELS_RESULTS("AutofunnelResults"),
    ETSY_PRODUCTS_RESULTS("EtsyProductsResults"),
    GR_PRODUCTS_RESULTS("GRProductsResults"),
    SHARE_DESCRIPTION_EDITOR("ShareDescriptionEditor"),
    LOGIN("Login"),
    GUEST_TO_USER("GuestToUser"),
    UPGRADE_TO_PRO("UpgradeToPro"),
    UPGRADE_TO_PRO_CHOOSE_PLAN("UpgradeToProChoosePlan"),
    BEAMS("Beams"),
    BEAM_DETAILS("BeamDetails"),
    CHOOSE_BEAM("ChooseBeam"),
    EDITOR("Editor"),
    EDITOR_TUTORIAL("EditorTutorial"),
    VIDEO_OR_IMAGE("VideoOrImage"),
    RECORDING("Recording"),
    SHARE("Share"),
    BEAM_TO("BeamTo"),
    SOCIAL_MEDIA_INTEGRATION("SocialMediaIntegration"),
    FACEBOOK_GROUPS("FacebookGroups"),
    FACEBOOK_PAGES("FacebookPages"),
    SHARING_BEAMS("SharingBeams"),
    ERROR_DETAILS("ErrorDetails"),
    SETTINGS("Settings"),
    LEGAL_INFORMATION("LegalInformation"),
    PRIVACY_POLICY("PrivacyPolicy"),
    BEAM_TERMS("BeamTerms"),
    DELETE_ACCOUNT("DeleteAccount"),
    HELP("Help"),
    /**
     * The label reverses the word order of the constant name.
     */
    SEARCH_BEAM("BeamsSearch"),
    /**
     * This is the only label that starts with a lowercase letter.
     */
    NOTIFICATIONS("notifications"),
    ASK_FOR_NOTIFICATION("AskForNotification"),
    FAQ("FAQ"),
    UNSPLASH_PHOTO("UnsplashPhoto"),
    UNSPLASH_SEARCH("UnsplashSearch"),
    ETSY_SEARCH("EtsySearch"),
    ETSY_PRODUCTS("EtsyProducts"),
    GR_PRODUCTS("GRProducts"),
    ADD_BEAM_TO_GROUP("AddBeamToGroup"),
    ALTERNATE_TEMPLATE("AlternateTemplate"),
    BRAND_SETTINGS("BrandSettings"),
    BRAND_COLORS("BrandColors"),
    PERSONALIZE("Personalize"),
    ETSY_INTEGRATION("EtsyIntegration"),
    DELETE_ACCOUNT_SURVEY("DeleteAccountSurvey"),
    BADGE_SETTINGS("BadgeSettings"),
    BUSINESS_TYPE("BusinessType"),
    START_FROM_SCRATCH("StartFromScratch"),
    /**
     * The label drops the "StartFrom" prefix that START_FROM_SCRATCH keeps.
     */
    START_FROM_SCRATCH_RESULTS("ScratchResults"),
    LOGIN_GETRESPONSE("LoginGetResponse"),
    UPGRADE_GETRESPONSE("UpgradeGetResponse"),
    FREEMIUM_UPGRADE("FreemiumUpgrade")
}
