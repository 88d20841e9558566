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

    private var currentPlayer: Player? = null

    private var currentGameRole: GameRole? = null

    private var isDebug = false

    private var isSandBox = false

    // exchange rate
    private var exchangeRate: ExchangeRate? = null;

    // package info
    val packageSetting: PackageSetting by lazy { PackageSetting() }
    val persistent: PersistentStorage by lazy { PersistentStorage() }

    private var remoteGameConfig: RemoteGameConfig? = null

    private var gameEngine: GameKitEngineInterface? = null

    private var currentLanguage: Language = Language.ENGLISH;

    private var enableSandboxLogCollect = true

    public const val DEFAULT_BATCH_SIZE = 30

    val shouldQuickLogin: Boolean
        get() = remoteGameConfig != null && currentPlayer == null && packageSetting.get("token_data").isEmpty()

    val trackingKit: TrackingKit by lazy {
        TrackingKit().apply {
            roleUpdateEventListener.observeRole = currentGameRole
        }
    }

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

    fun setSandBox(sandBox: Boolean) {
        isSandBox = sandBox
    }

    fun isDebug(): Boolean {
        return isDebug
    }

    fun setDebug(debug: Boolean) {
        isDebug = debug
    }

    fun getCurrentLanguage(): Language {
        return currentLanguage
    }

    fun setCurrentLanguage(language: Language) {
        currentLanguage = language
    }

    fun getCurrentPlayer(): Player? {
        return currentPlayer
    }

    fun setCurrentPlayer(player: Player?) {
        currentPlayer = player
    }

    fun getRemoteGameConfig(): RemoteGameConfig? {
        return remoteGameConfig
    }

    fun setRemoteGameConfig(config: RemoteGameConfig?) {
        remoteGameConfig = config
    }

    fun getGameEngine(): GameKitEngineInterface? {
        return gameEngine
    }

    fun setGameEngine(engine: GameKitEngineInterface?) {
        gameEngine = engine
    }

    fun getCurrentGameRole(): GameRole? {
        return currentGameRole
    }

    fun setCurrentGameRole(role: GameRole?) {
        currentGameRole = role
    }

    fun getEnvironmentVariables(): EnvironmentVariables {
        return EnvironmentVariables.INSTANCE
    }

    fun getCurrentPlayerId(): String {
        return currentPlayer?.playerId ?: ""
    }

    fun getCurrentRoleId(): String {
        return currentGameRole?.roleID ?: ""
    }

    fun getCurrentServerId(): String {
        return currentGameRole?.serverID ?: ""
    }

    fun getClientInfo(): ClientInfo {
        clientInfoP.gameLanguage = currentLanguage.lang
        clientInfoP.adid = packageSetting.get("adid")
        clientInfoP.idfa = packageSetting.get("idfa")
        return clientInfoP
    }

    fun getToolFunctions(): ToolFunctionInterface? {
        return gameEngine?.toolFunctions
    }

    fun getMdataBatchPostSize(): Int {
        return remoteGameConfig?.mdataBatchPostSize ?: DEFAULT_BATCH_SIZE
    }

    fun getEnableSandboxLogCollect(): Boolean {
        return enableSandboxLogCollect
    }

    fun setEnableSandboxLogCollect(enable: Boolean) {
        enableSandboxLogCollect = enable
    }

    fun getThirdPartyTokens(): ThirdPartyTokens {
        val jsonString = persistent.get("third-party-tokens")
        return if (jsonString.length > 0) {
            ThirdPartyTokens(JSON.stableJSON.parseJson(jsonString))
        } else {
            ThirdPartyTokens()
        }
    }

    fun getExchangeRate(): ExchangeRate? {
        return exchangeRate
    }

    fun setExchangeRate(rate: ExchangeRate?) {
        exchangeRate = rate
    }

    fun clearPlayerWhenTokenInvalid(isRefreshTokenInvalid: Boolean = false) {
        currentPlayer = null;
        currentGameRole = null
        if (isRefreshTokenInvalid) {
            persistent.set("token_data", "")
        }
    }
}
