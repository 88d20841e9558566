/*
 * The object is the public entry point of the game kit. Most calls first log a sandbox event
 * through trackingKit, then hand off to GameKitBridge, an activity launcher, a web page or a
 * reflective ad call. Shared state such as baseGameKit, remoteConfig and currentLanguage lives in
 * GameKitBridge and is only read or forwarded here. Calls with asynchronous results return a
 * PromiseInterface and do not block.
 */
package games.damo.gamekit.android

import android.app.Activity
import android.app.Application

import com.velvanor.sdk.R

import games.damo.gamekit.BackgroundEvents
import games.damo.gamekit.WebURLKit
import games.damo.gamekit.android.activity.GameKitFragmentBindActivity
import games.damo.gamekit.android.activity.GameKitGetFriendsActivity
import games.damo.gamekit.android.activity.GameKitWebActivity
import games.damo.gamekit.android.utils.ActivityUtil
import games.damo.gamekit.android.utils.ClazzUtil
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.KTPlayUtil
import games.damo.gamekit.android.utils.LanguageUtil
import games.damo.gamekit.android.utils.PlugUtil
import games.damo.gamekit.android.utils.RewardedAdCallback
import games.damo.gamekit.android.utils.ShareKit
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.entities.ConnectPlatform
import games.damo.gamekit.entities.Friend
import games.damo.gamekit.entities.GameRole
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.SdkChannelInfo
import games.damo.gamekit.entities.SdkReleaseInfo
import games.damo.gamekit.entities.ShareContent
import games.damo.gamekit.entities.SocialPlatform
import games.damo.gamekit.entities.StoreProductInfo
import games.damo.gamekit.entities.SurveyList
import games.damo.gamekit.globals.Language
import games.damo.gamekit.mp.urlEncode
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.tracking.TrackingKit
import games.damo.gamekit.utils.KTPlayInterface
import games.damo.gamekit.utils.PlugInterface
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

/**
 * As a global singleton, DamoGameKit connects the different SDK components
 * to implement gameKit features.
 * You can use the shared object through DamoGameKit.
 */
object DamoGameKit {

    /**
     * Because of lazy, the first read caches the bridge's instance. Later changes to
     * GameKitBridge.backgroundEvents are not seen through this property.
     */
    val backgroundEvents: BackgroundEvents by lazy { GameKitBridge.backgroundEvents }

    /**
     * Created once, when the object is first initialized, and shared by all callers.
     */
    val ktPlay: KTPlayInterface = KTPlayUtil()

    val plug: PlugInterface = PlugUtil()

    /**
     * Nearly every method below logs through this property, so the first such call fixes which
     * TrackingKit instance is used for the rest of the process.
     */
    val trackingKit: TrackingKit by lazy { GameKitBridge.trackingKit }

    fun initialize(application: Application, isSandbox: Boolean, language: Language) =
        GameKitBridge.init(application, isSandbox, language)

    /**
     * Writes the flag straight onto the bridge's baseGameKit.
     */
    fun setDebug(isDebug: Boolean) { GameKitBridge.baseGameKit.isDebug = isDebug }

    fun showPlayerCenter(activity: Activity) {
        trackingKit.logSandboxEvent("show_player_center", null)
        GameKitBridge.showPlayerCenter(activity)
    }

    /**
     * The event is logged on every read of this property, not once per player.
     */
    val currentPlayer: Player?
        get() {
            trackingKit.logSandboxEvent("get_player_info", null)
            return GameKitBridge.baseGameKit.currentPlayer
        }

    fun showFloatingEntry(activity: Activity) {
        trackingKit.logSandboxEvent("floating_entry_show", null)
        // The event is logged even when remote config blocks the button and nothing is shown.
        if (GameKitBridge.remoteConfig.ogButtonAllowed) {
            GameKitBridge.showFloatingEntry(activity)
        }
    }

    /**
     * Unlike showing, hiding does not check remote config.
     */
    fun hideFloatingEntry() {
        trackingKit.logSandboxEvent("floating_entry_hide", null)
        GameKitBridge.hideFloatingEntry()
    }

    fun login(activity: Activity): PromiseInterface<Player> {
        // The dialog may be null, so it is cancelled with a safe call. eventually runs on both
        // success and rejection, so the dialog is also closed when login fails.
        val dialog = ActivityUtil.createAndShowWaitDialog(activity)
        val promise = GameKitBridge.login(activity)
        promise.eventually {
            dialog?.cancel()
        }
        return promise
    }

    /**
     * No tracking event and no wait dialog here, unlike login.
     */
    fun switchAccount(): PromiseInterface<Player> {
        return GameKitBridge.switchAccount()
    }

    fun fetchProductCatalog(
        productIds: List<String>
    ): PromiseInterface<List<StoreProductInfo>> {
        // The list is logged through toString, so listOf("a", "b") is logged as "[a, b]".
        trackingKit.logSandboxEvent("fetch_product_catalog", mapOf("productIds" to productIds.toString()))
        return GameKitBridge.fetchProductCatalog(productIds)
    }

    /**
     * Forwards both arguments unchanged and logs no event.
     */
    fun purchase(productId: String, extensionParam: String?): PromiseInterface<PurchaseResult> {
        return GameKitBridge.purchase(productId, extensionParam)
    }

    fun connect(activity: Activity, platform: ConnectPlatform): PromiseInterface<Player> {
        trackingKit.logSandboxEvent("bind", mapOf("platform" to platform.platform))
        // The passed activity is the one used to start the bind flow.
        return GameKitFragmentBindActivity.bind(activity, platform)
    }

    fun fetchFriends(platform: SocialPlatform): PromiseInterface<List<Friend>> {
        trackingKit.logSandboxEvent("fetch_friends", mapOf("platform" to platform.platform))
        // Only FACEBOOK and VK open the friends screen, and both use the current activity rather
        // than one from the caller. Any other platform gets a rejected promise without launching
        // anything.
        return when (platform) {
            SocialPlatform.FACEBOOK -> {
                GameKitGetFriendsActivity.startSelf(
                    ActivityUtil.getCurrentActivity(),
                    SocialPlatform.FACEBOOK
                )
            }
            SocialPlatform.VK -> {
                GameKitGetFriendsActivity.startSelf(ActivityUtil.getCurrentActivity(), SocialPlatform.VK)
            }
            else -> {
                Promise.rejectedPromise(Throwable("Unsupported platform"))
            }
        }
    }

    fun showFeedback(activity: Activity) {
        trackingKit.logSandboxEvent("show_feedback", null)
        // Opens the feedback page with the SUGGEST type in the in-kit web activity.
        GameKitWebActivity.startSelf(activity, WebURLKit.feedback(WebURLKit.FeedbackType.SUGGEST, ""))
    }

    fun showCustomerService(activity: Activity) {
        trackingKit.logSandboxEvent("show_customer_service", null)
        GameKitWebActivity.startSelf(activity, WebURLKit.customerServiceUrl)
    }

    fun getCustomerUnreadQuantity(): Int {
        // tipsNumber is read once for the log and again for the return, so the two values can
        // differ if it changes in between.
        trackingKit.logSandboxEvent("customer_unread_quantity", mapOf("unreadQuantity" to GameKitBridge.baseGameKit.tipsNumber))
        return GameKitBridge.baseGameKit.tipsNumber
    }

    fun showSurvey(activity: Activity, extensionParam: String?) {
        // This needs baseGameKit.remoteGameConfig to be set, because the non-null assertion below
        // throws a NullPointerException when it is null.
        trackingKit.logSandboxEvent("show_survey", mapOf("extensionParam" to (extensionParam ?: "")))
        /** configuration allow Survey **/
        if (GameKitBridge.baseGameKit.remoteGameConfig!!.isSurveyAllowed) {
            // A null extensionParam becomes empty before URL encoding and is appended as the ext
            // parameter.
            GameKitWebActivity.startSelf(
                activity,
                WebURLKit.surveyUrl + "&ext=" + (extensionParam ?: "").urlEncode()
            )
        } else {
            // The current activity's base context is wrapped by LanguageUtil so the toast text
            // follows the kit's language setting.
            ToastUtil.showL(
                LanguageUtil.attachBaseContext(ActivityUtil.getCurrentActivity().baseContext).getString(
                    R.string.gamekit_function_not_on
                )
            )
        }
    }

    val surveyList: SurveyList?
        get() {
            trackingKit.logSandboxEvent("survey_list", null)
            return GameKitBridge.baseGameKit.surveyList
        }

    /**
     * All role fields are forwarded as given, and no tracking event is logged.
     */
    fun setGameRole(
        roleID: String,
        roleName: String,
        serverID: String,
        serverName: String,
        serverType: GameRole.ServerType,
        level: Int,
        vipLevel: Int,
        coins: Int
    ) = GameKitBridge.baseGameKit.setGameRole(roleID, roleName, serverID, serverName, serverType, level, vipLevel, coins)

    fun share(activity: Activity, shareContents: Array<ShareContent>): PromiseInterface<Unit> {
        // An empty array is rejected before any event is logged.
        if (shareContents.isEmpty()) {
            return Promise.rejectedPromise(Throwable("shareContents cannot be empty"))
        }
        // Keyed by platform name, so for two contents on the same platform only the later one
        // appears in the log. ShareKit still receives the whole array.
        val extensionParamMap = mutableMapOf<String, String>()
        shareContents.forEach { shareContent: ShareContent ->
            extensionParamMap[shareContent.platform.platform] = shareContent.toString()
        }
        trackingKit.logSandboxEvent("share", extensionParamMap)
        return ShareKit.share(activity, shareContents)
    }

    fun showRewardedAd(adName: String, extensionParam: String?, callback: RewardedAdCallback) {
        trackingKit.logSandboxEvent("show_rewarded_ad", mapOf("adName" to adName, "extensionParam" to (extensionParam ?: "")))
        // The ad class is looked up by name at runtime. The type array must match the argument
        // order, and extensionParam may be passed as null.
        ClazzUtil.invokeStaticMethod(
            "games.damo.gamekit.support.AdmobUtil\$Companion",
            "createAndLoadRewardedAd",
            arrayOf(adName, extensionParam, ActivityUtil.getCurrentActivity(), callback),
            arrayOf(String::class.java, String::class.java, Activity::class.java, RewardedAdCallback::class.java)
        )
    }

    /**
     * Returns the SdkChannelInfo object itself.
     */
    val sdkChannelInfo: SdkChannelInfo
        get() {
            trackingKit.logSandboxEvent("get_sdk_channel_info", null)
            return SdkChannelInfo
        }

    /**
     * Unlike sdkChannelInfo, reading this property logs nothing.
     */
    val releaseInfo: SdkReleaseInfo
        get() = SdkReleaseInfo

    var currentLanguage: Language
        get() {
            // The language code is logged, and the bridge is read again for the returned value.
            trackingKit.logSandboxEvent("current_language", mapOf("currentLanguage" to GameKitBridge.currentLanguage.lang))
            return GameKitBridge.currentLanguage
        }
        set(value) {
            // Setting the language logs no event, unlike reading it.
            GameKitBridge.currentLanguage = value
        }
}
