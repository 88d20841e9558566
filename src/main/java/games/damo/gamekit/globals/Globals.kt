/*
 * Holds the SDK's process-wide state in one singleton: the signed-in player, the selected game
 * role, sandbox and debug flags, the remote config and the engine bridge. PackageSetting and
 * PersistentStorage both read through gameEngine, so values built from them are empty strings
 * until gameEngine is set. The derived getters fall back to empty strings or defaults when their
 * source is null.
 */
package games.damo.gamekit.globals

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.entities.ClientInfo
import games.damo.gamekit.entities.ExchangeRate
import games.damo.gamekit.entities.GameRole
import games.damo.gamekit.entities.JSON
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.RemoteGameConfig
import games.damo.gamekit.entities.ThirdPartyTokens
import games.damo.gamekit.tracking.TrackingKit
import games.damo.gamekit.utils.ToolFunctionInterface

object Globals {

    var currentPlayer: Player? = null

    var currentGameRole: GameRole? = null

    var isDebug = false

    /**
     * Renames the JVM getter because the property getter and the isSandBox() function below would
     * otherwise share one JVM signature.
     */
    @get:JvmName("isSandBoxValue")
    var isSandBox = false

    // exchange rate
    var exchangeRate: ExchangeRate? = null;

    // package info
    val packageSetting: PackageSetting by lazy { PackageSetting() }
    val persistent: PersistentStorage by lazy { PersistentStorage() }

    var remoteGameConfig: RemoteGameConfig? = null

    var gameEngine: GameKitEngineInterface? = null

    var currentLanguage: Language = Language.ENGLISH;

    var enableSandboxLogCollect = true

    public const val DEFAULT_BATCH_SIZE = 30

    /**
     * True only when remote config is loaded, no player is in memory and no token_data is stored;
     * clearPlayerWhenTokenInvalid(true) blanks token_data, so this can become true again.
     */
    val shouldQuickLogin: Boolean
        get() = remoteGameConfig != null && currentPlayer == null && persistent.get("token_data").isEmpty()

    /**
     * Built on first access, so the listener gets whatever role is current at that moment.
     */
    val trackingKit: TrackingKit by lazy {
        TrackingKit().apply {
            roleUpdateEventListener.observeRole = currentGameRole
        }
    }

    /**
     * Built once. clientInfo refreshes only language, adid and idfa on each read, so the other
     * fields keep their first-read values, which are empty strings if gameEngine was null then.
     */
    private val clientInfoP by lazy {
        ClientInfo(
            gameCode = packageSetting.get("game_code"),
            storeCode = packageSetting.get("store_code"),
            deviceId = packageSetting.get("deviceId"),
            packageName = packageSetting.get("package_name"),
            sdkVersion = "7.8.9",
            os = packageSetting.get("os"),
            osVersion = packageSetting.get("osVersion"),
            idfa = packageSetting.get("idfa"),
            idfv = packageSetting.get("idfv"),
            deviceModel = packageSetting.get("device_model"),
            deviceBrand = packageSetting.get("device_brand"),
            clientVersion = packageSetting.get("client_version"),
            clientBuildVersion = packageSetting.get("client_build_version"),
            gameLanguage = currentLanguage.lang,
            jailBreak = packageSetting.get("jailBreak"),
            adid = packageSetting.get("adid"),
            androidId = packageSetting.get("androidId")
        )
    }

    fun isSandBox(): Boolean {
        return isSandBox
    }

    val environmentVariables: EnvironmentVariables get() {
        return EnvironmentVariables.INSTANCE
    }

    val currentPlayerId: String get() {
        return currentPlayer?.playerId ?: ""
    }

    val currentRoleId: String get() {
        return currentGameRole?.roleID ?: ""
    }

    val currentServerId: String get() {
        return currentGameRole?.serverID ?: ""
    }

    /**
     * Returns the same mutable instance on every call, updated in place.
     */
    val clientInfo: ClientInfo get() {
        clientInfoP.gameLanguage = currentLanguage.lang
        clientInfoP.adid = packageSetting.get("adid")
        clientInfoP.idfa = packageSetting.get("idfa")
        return clientInfoP
    }

    fun getToolFunctions(): ToolFunctionInterface? {
        return gameEngine?.toolFunctions
    }

    /**
     * With no remote config this yields 30.
     */
    val mdataBatchPostSize: Int get() {
        return remoteGameConfig?.mdataBatchPostSize ?: DEFAULT_BATCH_SIZE
    }

    val thirdPartyTokens: ThirdPartyTokens get() {
        val jsonString = persistent.get("third-party-tokens")
        // An empty stored string gives a default ThirdPartyTokens instead of a parse attempt.
        return if (jsonString.length > 0) {
            ThirdPartyTokens(JSON.stableJSON.parseJson(jsonString))
        } else {
            ThirdPartyTokens()
        }
    }

    /**
     * With the default false, stored token_data is kept, so shouldQuickLogin stays false.
     */
    fun clearPlayerWhenTokenInvalid(isRefreshTokenInvalid: Boolean = false) {
        currentPlayer = null;
        currentGameRole = null
        if (isRefreshTokenInvalid) {
            persistent.set("token_data", "")
        }
    }
}
