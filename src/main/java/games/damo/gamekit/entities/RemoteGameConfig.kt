package games.damo.gamekit.entities

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

/**
 * The game's configuration from the server (`GET /game/{game_code}/configurations`), read from the reply's `result`
 * object (or the object itself when it has no `result`); a missing key keeps the default.
 */
class RemoteGameConfig() : GameConfigBase() {
    var reloginDuration: Int = 0
    var antiAddictionConfig: AntiAddictionConfig = AntiAddictionConfig()
    var loginHistoryAllowed: Boolean = true
    var shouldConfirmAgreement: Boolean = false
    var chargeAllowed: Boolean = true
    var supportAllowed: Boolean = false
    var isSurveyAllowed: Boolean = false
    var idfaAllowed: Boolean = false
    var idfaConfig: IDFAConfig = IDFAConfig()
    var networkDetectPingConfig: NetworkDetectPingConfig = NetworkDetectPingConfig()
    var netWorkDetectTarget: String = ""
    var enableNetworkTraceroute: Boolean = false
    var admobRevenueReportStep: Double = 0.0
    var mdataBatchPostSize: Int = 30
    var userLicenceConfig: String = ""
    var secureLicenceConfig: String = ""

    var emailAllowed: Boolean = true
    var mobileAllowed: Boolean = true
    var appleAllowed: Boolean = false
    var gamecenterAllowed: Boolean = false
    var googleAllowed: Boolean = false
    var facebookAllowed: Boolean = false
    var lineAllowed: Boolean = false
    var vkAllowed: Boolean = false
    var twitterAllowed: Boolean = false

    var gameTheme: GameTheme = GameTheme(GameThemeBase())
    var gameStyleBackgroundURL: String = ""
    var loginPageLogo: String = ""
    var isGameStyle: Boolean = false
    var isShareToFacebook: Boolean = false
    var isShareToTwitter: Boolean = false
    var isShareToVK: Boolean = false
    var isShareToInstagram: Boolean = false
    var shareUrlForFacebook: String = ""
    var shareUrlForTwitter: String = ""
    var shareUrlForVK: String = ""
    var shareButtonAllowed: Boolean = false
    var recommendLoginPlatform: RevealedPlatform = RevealedPlatform.DEVICE
    var plugAllowed: Boolean = false
    var ktplayAllowed: Boolean = false
    var forumAllowed: Boolean = false
    var ogButtonAllowed: Boolean = false
    var securityCenterAllowed: Boolean = false
    var accountSwitchingAllowed: Boolean = true
    var appsFlyerAllowed: Boolean = true

    constructor(element: JsonElement) : this() {
        val e = if (element.contains("result")) element.jsonObject["result"]!! else element
        reloginDuration = e.get("relogin_duration") ?: reloginDuration
        e.getObjectOrNull("anti_addiction")?.let { antiAddictionConfig = AntiAddictionConfig(it) }
        loginHistoryAllowed = e.get("login_history_allowed") ?: loginHistoryAllowed
        shouldConfirmAgreement = e.get("should_confirm_agreement") ?: shouldConfirmAgreement
        chargeAllowed = e.get("charge_allowed") ?: chargeAllowed
        supportAllowed = e.get("support_allowed") ?: supportAllowed
        isSurveyAllowed = e.get("survey_allowed") ?: isSurveyAllowed
        idfaAllowed = e.get("idfa_allowed") ?: idfaAllowed
        e.getObjectOrNull("idfa")?.let { idfaConfig = IDFAConfig(it) }
        e.getObjectOrNull("network_detect_ping")?.let { networkDetectPingConfig = NetworkDetectPingConfig(it) }
        netWorkDetectTarget = e.get("network_detect_target") ?: netWorkDetectTarget
        enableNetworkTraceroute = e.get("enable_network_traceroute") ?: enableNetworkTraceroute
        admobRevenueReportStep = e.get<Double>("admob_revenue_report_step") ?: admobRevenueReportStep
        mdataBatchPostSize = e.get("mdata_batch_post_size") ?: mdataBatchPostSize
        userLicenceConfig = e.get("user_licence_url") ?: userLicenceConfig
        secureLicenceConfig = e.get("secure_licence_url") ?: secureLicenceConfig

        emailAllowed = e.get("email_allowed") ?: emailAllowed
        mobileAllowed = e.get("mobile_allowed") ?: mobileAllowed
        appleAllowed = e.get("apple_allowed") ?: appleAllowed
        gamecenterAllowed = e.get("gamecenter_allowed") ?: gamecenterAllowed
        googleAllowed = e.get("google_allowed") ?: googleAllowed
        facebookAllowed = e.get("facebook_allowed") ?: facebookAllowed
        lineAllowed = e.get("line_allowed") ?: lineAllowed
        vkAllowed = e.get("vk_allowed") ?: vkAllowed
        twitterAllowed = e.get("twitter_allowed") ?: twitterAllowed

        e.getObjectOrNull("game_theme")?.let {
            val theme = Theme.getEnumByValue(it.get<String>("appearance") ?: Theme.LIGHT.value)
            gameTheme = GameTheme(GameThemeBase(it, theme))
        }
        gameStyleBackgroundURL = e.get("game_style_background_url") ?: gameStyleBackgroundURL
        loginPageLogo = e.get("login_page_logo") ?: loginPageLogo
        isGameStyle = e.get("is_game_style") ?: isGameStyle
        isShareToFacebook = e.get("share_to_facebook") ?: isShareToFacebook
        isShareToTwitter = e.get("share_to_twitter") ?: isShareToTwitter
        isShareToVK = e.get("share_to_vk") ?: isShareToVK
        isShareToInstagram = e.get("share_to_instagram") ?: isShareToInstagram
        shareUrlForFacebook = e.get("share_url_for_facebook") ?: shareUrlForFacebook
        shareUrlForTwitter = e.get("share_url_for_twitter") ?: shareUrlForTwitter
        shareUrlForVK = e.get("share_url_for_vk") ?: shareUrlForVK
        shareButtonAllowed = e.get("share_button_allowed") ?: shareButtonAllowed
        recommendLoginPlatform = RevealedPlatform.getEnumByValue(e.get("recommend_login_platform") ?: "", recommendLoginPlatform)
        plugAllowed = e.get("plug_allowed") ?: plugAllowed
        ktplayAllowed = e.get("ktplay_allowed") ?: ktplayAllowed
        forumAllowed = e.get("forum_allowed") ?: forumAllowed
        ogButtonAllowed = e.get("og_button_allowed") ?: ogButtonAllowed
        securityCenterAllowed = e.get("security_center_allowed") ?: securityCenterAllowed
        accountSwitchingAllowed = e.get("account_switching_allowed") ?: accountSwitchingAllowed
        appsFlyerAllowed = e.get("appsflyer_allowed") ?: appsFlyerAllowed
    }
}
