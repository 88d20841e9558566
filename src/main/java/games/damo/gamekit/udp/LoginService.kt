/*
 * Drives player login through the service's API. The express, switch and silent flows choose
 * between reusing the last refresh token, device login and the UI prompts, while login() builds
 * and sends the /auth/token request. fetchLoginHistory keeps the device's history accounts in
 * CacheDataManager so later calls can skip the network. Each flow creates its own Promise, returns
 * it at once and settles it later from chained callbacks. Globals supplies the remote config,
 * device id, persisted anti-addiction data and current player that steer these choices.
 */
package games.damo.gamekit.udp

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.entities.AntiAddiction
import games.damo.gamekit.entities.DeviceVerifiedCredentials
import games.damo.gamekit.entities.JSON
import games.damo.gamekit.entities.LoginHistory
import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.PlatformCredentials
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.RefreshTokenVerifiedCredentials
import games.damo.gamekit.entities.RevealedPlatform
import games.damo.gamekit.entities.TokenData
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.http.HttpMethod
import games.damo.gamekit.manager.CacheDataManager
import games.damo.gamekit.manager.UdpBaseService
import games.damo.gamekit.prompt.PromptManager
import games.damo.gamekit.reasons.NoLoginHistoryReason
import games.damo.gamekit.reasons.RefreshTokenInvalidReason
import games.damo.gamekit.tracking.AccountUpdateListener
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains
import games.damo.gamekit.entities.getArray

class LoginService(engine: GameKitEngineInterface) : UdpBaseService(engine) {

    /**
     * Tries the stored refresh token first. Only when that promise rejects, from an expired token
     * or a failed request, does it fall back to the prompts, and the returned promise follows
     * whichever path runs.
     */
    fun expressLogin(): PromiseInterface<Player> {

        // Falls back to the login prompts, choosing one from the known login history
        val loginUsingRecordPlayer = fun(): PromiseInterface<Player> {
            val loginPromise = Promise<Player>()

            fetchLoginHistory().then { loginHistoryAccounts ->
                if (loginHistoryAccounts.isNotEmpty()) {
                    // Globals.remoteGameConfig must be set before this runs, because the !! throws
                    // otherwise. With history disabled, a DEVICE entry in the history picks the
                    // quick-login view and any other history picks the full login view. With
                    // history allowed, the user chooses from the list.
                    if (!Globals.remoteGameConfig!!.loginHistoryAllowed) {
                        val defaultHistory = loginHistoryAccounts.firstOrNull {
                            it.platform == RevealedPlatform.DEVICE
                        }
                        if (defaultHistory != null) {
                            PromptManager.showQuickLoginView().takeDelegation(loginPromise)
                        } else {
                            PromptManager.showLoginView().takeDelegation(loginPromise)
                        }
                    } else {
                        PromptManager.showLoginHistory(loginHistoryAccounts).takeDelegation(loginPromise)
                    }
                } else {
                    // An empty history also leads to the quick-login view.
                    PromptManager.showQuickLoginView().takeDelegation(loginPromise)
                }
            }.otherwise {
                // A failed history fetch falls back to the full login view.
                PromptManager.showLoginView().takeDelegation(loginPromise)
            }
            return loginPromise
        }

        val expressLoginPromise = Promise<Player>()

        loginUsingLastToken().then {
            expressLoginPromise.resolve(it)
        }.otherwise {
            loginUsingRecordPlayer().takeDelegation(expressLoginPromise)
        }

        return expressLoginPromise
    }

    /**
     * The history picker appears only when history is allowed and at least two accounts exist. For
     * example, a single history account goes straight to the login view.
     */
    fun expressSwitchLogin(): PromiseInterface<Player> {
        val switchLoginPromise = Promise<Player>()

        if (Globals.remoteGameConfig!!.loginHistoryAllowed) {
            fetchLoginHistory().then { loginHistoryAccounts ->
                if (loginHistoryAccounts.size > 1) {
                    PromptManager.showLoginHistory(loginHistoryAccounts).takeDelegation(switchLoginPromise)
                } else {
                    PromptManager.showLoginView().takeDelegation(switchLoginPromise)
                }
            }.otherwise {
                PromptManager.showLoginView().takeDelegation(switchLoginPromise)
            }
        } else {
            PromptManager.showLoginView().takeDelegation(switchLoginPromise)
        }

        return switchLoginPromise
    }

    fun silentLogin(): PromiseInterface<Player> {
        val silentLoginPromise = Promise<Player>()

        // Outcomes of the token login are passed to the two LoginService closure objects, and the
        // device one also receives this service.
        loginUsingLastToken().then(LoginServiceSilentLoginClosure(silentLoginPromise)).otherwise(LoginServiceSilentLoginByDevice(this, silentLoginPromise))

        return silentLoginPromise
    }

    /**
     * A non-empty cache is returned without a request. An empty cache sends a GET every time, so a
     * device with no history refetches on every call.
     */
    fun fetchLoginHistory(): PromiseInterface<Array<LoginHistory>> {
        return if (CacheDataManager.loginHistory.isNotEmpty()) {
            Promise.resolvedPromise(CacheDataManager.loginHistory)
        } else {
            requestApi("/device/${Globals.clientInfo.deviceId}/history-accounts", reqMethod = HttpMethod.GET).then { data ->
                val list = mutableListOf<LoginHistory>()
                // A response without "history_accounts" yields an empty array, and caching an
                // empty array does not stop the next request.
                if (data.jsonObject.contains("history_accounts")) {
                    data.jsonObject.getArray("history_accounts").forEach { element ->
                        var account = LoginHistory(element)
                        list.add(account)
                    }
                }
                CacheDataManager.loginHistory = list.toTypedArray()
                return@then CacheDataManager.loginHistory
            }
        }
    }

    /**
     * Credentials are serialized with encodeDefaults, so fields left at their default values are
     * still sent, then passed through translateJson before being put in the params. third_uuid is
     * added only when it is non-empty.
     */
    fun login(platform: Platform, credentials: PlatformCredentials, thirdUuid: String = "", isReportEvent: Boolean = true): Promise<Player> {
        val parseJSON = Json { encodeDefaults = true; serializersModule = PlatformCredentials.serialModule }
        val credentialsJson = parseJSON.encodeToString(PlatformCredentials.serializer(), credentials)
        val credentialsJSON = PlatformCredentials.translateJson(credentialsJson)

        val params = mutableMapOf("platform" to platform.platform, "platform_credentials" to credentialsJSON, "platform_nickname" to credentials.platformNickname)

        if (thirdUuid.isNotEmpty()) {
            params["third_uuid"] = thirdUuid
        }

        // Anti-addiction fields are added only when the remote config exists and reports
        // anti-addiction as available.
        Globals.remoteGameConfig?.takeIf {
            it.antiAddictionConfig.isAvailable
        }?.let {
            // is_launch_login is "true" when Globals.currentPlayerId is empty and "false"
            // otherwise. Anti-addiction data is attached only when a persisted string exists.
            params["is_launch_login"] = Globals.currentPlayerId.isEmpty().toString()
            val antiAddictionOnlineString = Globals.persistent["anti_addiction_online"]
            if (antiAddictionOnlineString.isNotEmpty()) {
                val antiAddictionOnline = JSON.stableJSON.parseJson(antiAddictionOnlineString)
                params["anti_addiction_data"] = AntiAddiction(antiAddictionOnline).toString()
            }
        }

        val loginPromise = Promise<Player>()
        requestApi("/auth/token", params).then { data ->
            val player = Player(data)
            loginPromise.resolve(player)
            // The login event is reported after loginPromise resolves. verifyToken passes false
            // here to skip the report.
            if (isReportEvent) {
                AccountUpdateListener.onLoginSuccess(player, platform)
            }
        }.otherwise(LoginServiceLoginReject(loginPromise))
        return loginPromise
    }

    /**
     * An expired refresh token rejects at once with RefreshTokenInvalidReason and sends no
     * request. Otherwise the token and the platform of the last TokenData are sent as
     * refresh-token credentials.
     */
    fun loginUsingLastToken(): PromiseInterface<Player> {
        return if (TokenData.last.refreshToken.isExpired) {
            Promise.rejectedPromise(RefreshTokenInvalidReason("Refresh token expired"))
        } else {
            login(Platform.REFRESH_TOKEN, RefreshTokenVerifiedCredentials(TokenData.last.refreshToken.token, TokenData.last.platform.platform))
        }
    }

    /**
     * Only DEVICE history entries can log in, using fresh device credentials. Every other platform
     * rejects.
     */
    private fun loginUsingHistoryRecord(history: LoginHistory): PromiseInterface<Player> {
        val loginWithHistoryPromise = Promise<Player>()

        when (history.platform) {
            RevealedPlatform.DEVICE -> {
                login(Platform.DEVICE, DeviceVerifiedCredentials()).takeDelegation(loginWithHistoryPromise)
            }
            else -> {
                loginWithHistoryPromise.reject(Throwable("Not a BG platform to login"))
            }
        }

        return loginWithHistoryPromise
    }

    /**
     * Resolves to the first history entry. An empty list throws NoLoginHistoryReason from inside
     * the then callback.
     */
    internal fun getLastLoginHistory(): PromiseInterface<LoginHistory> {
        return fetchLoginHistory().then { loginHistoryAccounts ->
            if (loginHistoryAccounts.isEmpty()) {
                throw NoLoginHistoryReason()
            } else {
                loginHistoryAccounts.first()
            }
        }
    }

    /**
     * Refreshes only a current player that exists, is not invalid and is expired, and it does so
     * without reporting a login event. A still-valid player rejects with "currentPlayer is valid",
     * so a rejection here does not always mean something went wrong.
     */
    fun verifyToken(): PromiseInterface<Player> {
        val promise = Promise<Player>()
        val currentPlayer = Globals.currentPlayer
        if (currentPlayer == null) {
            promise.reject(Throwable("currentPlayer is null"))
            return promise
        } else if (currentPlayer.isInvalid) {
            promise.reject(Throwable("currentPlayer is invalid"))
            return promise
        } else if (currentPlayer.isExpired) {
            val credentials = RefreshTokenVerifiedCredentials(currentPlayer.refreshToken, currentPlayer.platform.platform)
            login(Platform.REFRESH_TOKEN, credentials, isReportEvent = false).takeDelegation(promise)
        } else {
            promise.reject(Throwable("currentPlayer is valid"))
        }
        return promise
    }
}
