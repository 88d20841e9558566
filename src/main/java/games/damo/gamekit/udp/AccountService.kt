/*
 * Runs account-level server calls through the base service's requestApi: platform connect,
 * verification codes, password change, role records, policy acceptance, push subscription and
 * reward exchange. Each public method sends at most one request per call (or more for stored
 * rewards) and turns the JSON reply into the value of the promise it returns. A connected-platform
 * list, once fetched, is kept in CacheDataManager and served from there. Persistent storage holds
 * the last successful push subscription and pending reward exchanges, which later calls read back.
 */
package games.damo.gamekit.udp

import games.damo.gamekit.BaseGameKit
import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.entities.GameRole
import games.damo.gamekit.entities.JSON
import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.PlatformConnectionInfo
import games.damo.gamekit.entities.PlatformCredentials
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.RewardExchangeData
import games.damo.gamekit.entities.SubscribeInfo
import games.damo.gamekit.entities.SubscribeType
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.http.HttpMethod
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.manager.CacheDataManager
import games.damo.gamekit.manager.UdpBaseService
import games.damo.gamekit.tracking.AccountUpdateListener
import games.damo.gamekit.utils.PlatformUtil
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains
import games.damo.gamekit.entities.getArray

class AccountService constructor(engine: GameKitEngineInterface) : UdpBaseService(engine) {
    fun connect(
        platform: Platform,
        credentials: PlatformCredentials
    ): PromiseInterface<Player> {
        // Credentials are encoded with encodeDefaults so fields left at default values are still
        // written, using the credentials' serializers module. The resulting string goes through
        // translateJson and is sent as platform_credentials next to the platform id and nickname.
        val data = PlatformCredentials.translateJson(
            Json {
                encodeDefaults = true
                serializersModule = PlatformCredentials.serialModule
            }.encodeToString(PlatformCredentials.serializer(), credentials)
        )
        val promise = Promise<Player>()
        requestApi(
            "/player/connect", mapOf(
                "platform" to platform.platform,
                "platform_credentials" to data,
                "platform_nickname" to credentials.platformNickname
            )
        ).then { responseData ->
            val player = Player(responseData)
            // Cached data is reset before the promise resolves, and AccountUpdateListener is told
            // only after callers have been resolved.
            CacheDataManager.resetDataOnConnectSuccess()
            promise.resolve(player)
            AccountUpdateListener.onConnectSuccess(player, platform)
        }
        .otherwise { err -> promise.reject(err) }
        return promise
    }

    fun sendVerificationCode(
        email: String = "",
        phone: String = "",
        codeType: BaseGameKit.VerificationCodeType
    ): PromiseInterface<Boolean> {
        // The reply body is never read; a successful response maps to true.
        return requestApi(
            "/auth/send-verification-code", mapOf(
                "verification_code_type" to codeType.typeName,
                "email" to email,
                "phone" to phone
            )
        )
            .then {
                return@then true
            }
    }

    fun getConnectedPlatforms(): PromiseInterface<Array<PlatformConnectionInfo>> {
        // Only null means "not cached", so a stored empty array is also returned without a
        // request.
        if (CacheDataManager.connectionInfo != null) {
            return Promise.resolvedPromise(CacheDataManager.connectionInfo!!)
        }
        return requestApi(
            "/player/connected-platforms",
            reqMethod = HttpMethod.GET
        ).then { responseData ->
            getConnectedPlatformsFromResponse(responseData)
        }
    }

    /**
     * A reply without a "result" key yields, and caches, an empty array.
     */
    private fun getConnectedPlatformsFromResponse(ele: JsonElement): Array<PlatformConnectionInfo> {
        val platforms = mutableListOf<PlatformConnectionInfo>()
        if(ele.jsonObject.contains("result")) {
            ele.jsonObject.getArray("result").forEach {
                platforms.add(
                    PlatformConnectionInfo(it)
                )
            }
        }

        // Cache and return value are separate arrays built from the same list, so they share
        // elements but not the array.
        CacheDataManager.connectionInfo = platforms.toTypedArray()
        return platforms.toTypedArray()
    }

    /**
     * Merges login platforms with connected ones: every login platform appears, and matching
     * connected entries copy in uuid and nickname. Example: login platforms [A, B] with connected
     * [B(uuid u1)] gives [A(uuid ""), B(uuid u1)]. Connected platforms absent from the login list
     * are dropped.
     */
    fun fetchTotalConnectPlatforms(): PromiseInterface<Array<PlatformConnectionInfo>> {
        val promise = Promise<Array<PlatformConnectionInfo>>()
        val supportPlatforms = supportPlatforms()
        this.getConnectedPlatforms().then { connectedPlatforms ->
            connectedPlatforms.forEach { connectedPlatform ->
                supportPlatforms.forEach {
                    // Matching is by platform value only; if several connected entries share a
                    // platform, the last one's uuid and nickname remain.
                    if (it.platform == connectedPlatform.platform) {
                        it.uuid = connectedPlatform.uuid
                        it.nickname = connectedPlatform.nickname
                    }
                }
            }

            promise.resolve(supportPlatforms.toTypedArray())
        }.otherwise { e ->
            promise.reject(e)
        }

        return promise
    }

    /**
     * Built fresh on each call with empty uuid and nickname, so the writes in
     * fetchTotalConnectPlatforms never carry over to a later call.
     */
    private fun supportPlatforms(): List<PlatformConnectionInfo> {
        val list = mutableListOf<PlatformConnectionInfo>()
        PlatformUtil.getLoginPlatforms().forEach {
            list.add(PlatformConnectionInfo("", "", it))
        }
        return list
    }

    /**
     * Sent as PATCH; resolving and rejecting the returned promise are handed to the two closure
     * objects that receive it.
     */
    fun setPassword(verificationCode: String = "", codeType: BaseGameKit.VerificationCodeType = BaseGameKit.VerificationCodeType.EMAIL_CONNECT, oldPassword: String = "", newPassword: String = ""): PromiseInterface<Player> {
        val promise = Promise<Player>()
        requestApi(
            "/player/password", mapOf(
                "new_password" to newPassword,
                "verification_code" to verificationCode,
                "code_type" to codeType.typeName,
                "old_password" to oldPassword,
            ),
            reqMethod = HttpMethod.PATCH
        ).then(AccountServiceSetPasswordClosure(promise))
            .otherwise(AccountServiceSetPasswordReject(promise))
        return promise
    }

    fun saveRoleRecord(role: GameRole): PromiseInterface<Unit> {
        // The role is copied into a new GameRole and sent as its string form; the reply content is
        // discarded.
        val selfRole = GameRole("", "")
        selfRole.init(role)
        return requestApi(
            "/player/game-role", mapOf(
                "role" to selfRole.toString(),
            ),
        ).then { }
    }

    fun reportPrivacyAcceptance(): PromiseInterface<Unit> {
        return requestApi(
            "/player/policy-acceptance",
            reqMethod = HttpMethod.PATCH
        ).then {
            // The marker is written only after the PATCH succeeds.
            Globals.persistent.set("priority-accept-policy", "")
        }
    }

    fun subscribe(type: SubscribeType, deviceToken: String): PromiseInterface<Unit> {
        // The when covers each SubscribeType value, so it needs no else branch.
        return when(type) {
            SubscribeType.FIREBASE -> firebaseSubscribe(deviceToken)
        }
    }

    /**
     * Replays the stored token; whether a request is sent depends on firebaseSubscribe's equalTo
     * check against the stored info. The returned promise is ignored.
     */
    fun reSubscribe() {
        val data = Globals.persistent.get("remote_notification_subscribe")
        if (data.isNotEmpty()) {
            val info = SubscribeInfo(JSON.stableJSON.parseJson(data))
            firebaseSubscribe(info.deviceToken)
        }
    }

    private fun firebaseSubscribe(deviceToken: String): PromiseInterface<Unit> {
        mdebug("subscribe start")
        val data = Globals.persistent.get("remote_notification_subscribe")
        // An empty stored value means no earlier subscription, so the request always goes out.
        if (data.isNotEmpty()) {
            val info = SubscribeInfo(JSON.stableJSON.parseJson(data))
            val subscribeInfo = SubscribeInfo(deviceToken)
            if (info.equalTo(subscribeInfo)) {
                mdebug("firebase has subscribed")
                return Promise.resolvedPromise(Unit)
            }
        }
        return requestApi(
            "/event/firebase-subscribe", mapOf(
                "device_token" to deviceToken,
            )
        ).then {
            // The subscription is stored only on success, so a failed attempt is retried on the
            // next call.
            Globals.persistent.set("remote_notification_subscribe", SubscribeInfo(deviceToken).toString())
        }
    }

    /**
     * Returns nothing; each exchange's outcome is handled by the result and error objects attached
     * to its request.
     */
    fun verifyKtplayReward(gameUserId: String, messageId: String, isBackgroundEvent: Boolean = false) {
        fun exchangeReward(data: RewardExchangeData) {
            val url = "/player/ktplay/activity-exchange"
            requestApi(
                url,
                data.map()
            ).then(AccountServiceVerifyKtplayRewardResult(data)).otherwise(AccountServiceVerifyKtplayRewardLogError)
        }

        if (isBackgroundEvent) {
            // Background mode scans every persisted key containing this text and retries each
            // stored reward record.
            Globals.persistent.allKeys().filter {
                it.contains("ktplay_reward_for_message_id")
            }.forEach {
                val rewardData = RewardExchangeData(Globals.persistent.get(it))
                // Records with an empty messageId, serverId or gameUserId are skipped rather than
                // sent.
                val correctData = rewardData.messageId.isNotEmpty() && rewardData.serverId.isNotEmpty() && rewardData.gameUserId.isNotEmpty()
                if (correctData) {
                    exchangeReward(rewardData)
                }
            }
        } else {
            // Foreground mode sends one exchange built from the given message and user ids.
            exchangeReward(RewardExchangeData(messageId, gameUserId))
        }
    }
}
