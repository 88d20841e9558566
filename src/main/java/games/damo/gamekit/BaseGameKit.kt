/*
 * The main SDK entry point: it exposes login, account, payment, notification and tracking calls
 * for a game and holds shared session state in Globals. The secondary constructor wires the engine
 * into ServiceManager, PromptManager and Globals, and init() then runs tryInit. tryInit drives the
 * service pool and the config fetch through a PromisePool and retries on failure. Once it succeeds
 * it starts the timer tasks and drains postInitTaskQueue. login, loginForPlatform and subscribe go
 * through runWhenInitialized, while the other calls are wrapped only in enforceSdkThreadRun.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.ADMobOptions
import games.damo.gamekit.entities.ActionType
import games.damo.gamekit.entities.AntiAddiction
import games.damo.gamekit.entities.Friend
import games.damo.gamekit.entities.GameRole
import games.damo.gamekit.entities.IDFAConfig
import games.damo.gamekit.entities.InChargeBy
import games.damo.gamekit.entities.LocalGameConfig
import games.damo.gamekit.entities.LoginHistory
import games.damo.gamekit.entities.PhoneAreaItem
import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.PlatformConnectionInfo
import games.damo.gamekit.entities.PlatformCredentials
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.RemoteGameConfig
import games.damo.gamekit.entities.RevealedPlatform
import games.damo.gamekit.entities.SocialPlatform
import games.damo.gamekit.entities.SubscribeType
import games.damo.gamekit.entities.SurveyList
import games.damo.gamekit.events.EventHub
import games.damo.gamekit.events.PlayerSwitchedEvent
import games.damo.gamekit.events.TokenRefreshEvent
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.globals.Language
import games.damo.gamekit.logging.LoggerInterface
import games.damo.gamekit.logging.PersistentStorageLogger
import games.damo.gamekit.logging.SandboxLogger
import games.damo.gamekit.manager.CacheDataManager
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.mp.enforceSdkThreadRun
import games.damo.gamekit.payment.entities.PackageSet
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentPackage
import games.damo.gamekit.payment.entities.PurchaseEvent
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.payment.entities.VerifyStatus
import games.damo.gamekit.prompt.PromptManager
import games.damo.gamekit.tasking.SequentialTaskQueue
import games.damo.gamekit.tasking.TimerTaskQueue
import games.damo.gamekit.tracking.AccountUpdateListener
import games.damo.gamekit.tracking.SdkTrackingHelper
import games.damo.gamekit.tracking.TrackingKit
import games.damo.gamekit.udp.SandboxService
import games.damo.gamekit.utils.PlatformUtil
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

/**
 * The primary constructor only stores the engine; services, prompt manager and Globals are
 * configured by the secondary constructor that takes a LocalGameConfig.
 */
class BaseGameKit(val engine: GameKitEngineInterface) {
    /**
     * Counts consecutive failed init attempts across the recursive tryInit calls; it is reset to 0
     * on success and after the final rejection.
     */
    private var initRetryTimes = 0
    /**
     * Becomes true only in tryInit's success branch and false again on any failed attempt.
     */
    internal var initialized = false
    /**
     * Reentrance guard: while true, both init and tryInit return an already rejected promise
     * instead of starting a second run.
     */
    internal var initializing = false
    /**
     * Receives the one-off tasks built in beginTimer, which runs only after a successful init.
     */
    internal val timerTaskQueue = TimerTaskQueue(engine.timer)

    val trackingKit: TrackingKit
        get() = Globals.trackingKit

    /**
     * Backed by Globals, so the value is shared with any other code that reads Globals.isDebug.
     */
    var isDebug: Boolean
        get() = Globals.isDebug
        set(value) {
            Globals.isDebug = value
        }

    var remoteGameConfig: RemoteGameConfig?
        get() = Globals.remoteGameConfig
        set(value) {
            Globals.remoteGameConfig = value
        }

    /**
     * Assignment does not write Globals directly; onPlayerChange returns early on null, so setting
     * null leaves the stored player unchanged.
     */
    var currentPlayer: Player?
        get() = Globals.currentPlayer
        set(value) {
            onPlayerChange(value)
        }

    /**
     * Setting null clears the role in Globals without logging, while a non-null role is also
     * reported through trackingKit.logUpdateRole.
     */
    var currentGameRole: GameRole?
        get() = Globals.currentGameRole
        set(value) = onGameRoleChange(value)

    /**
     * The setter goes through onCurrentLanguageChange, which does nothing when the language is
     * unchanged.
     */
    var currentLanguage: Language
        get() = Globals.currentLanguage
        set(value) {
            onCurrentLanguageChange(value)
        }

    val loginPlatforms: Array<RevealedPlatform>
        get() = PlatformUtil.getLoginPlatforms()

    val tipsNumber: Int
        get() = CacheDataManager.tipsNumber

    val surveyList: SurveyList?
        get() = CacheDataManager.surveyList

    // 私有辅助函数，用于运行任务当 SDK 初始化完成后
    @Suppress("UNCHECKED_CAST")
    private fun <T> runWhenInitialized(block: () -> PromiseInterface<T>): PromiseInterface<T> = enforceSdkThreadRun {
        // The action's untyped result is cast back to the caller's promise type; that is why the
        // unchecked-cast warning is suppressed.
        RunWhenInitializedAction(this, block)() as PromiseInterface<T>
    }

    // Secondary constructor for handling local game config
    constructor(engine: GameKitEngineInterface, localGameConfig: LocalGameConfig) : this(engine) {
        // Services are set up with the engine first, so that ServiceManager's services exist
        // before tryInit reads them.
        val manager = ServiceManager
        manager.setupServices(engine)

        PromptManager.gameEngine = engine
        Globals.gameEngine = engine

        // Sandbox mode and language come from the local config and are written straight to
        // Globals, bypassing the language setter and its refresh side effects.
        Globals.isSandBox = localGameConfig.isSandbox
        Globals.currentLanguage = localGameConfig.lang
        Globals.currentGameRole = currentGameRole

        // The log-collect flag is overwritten only when the config supplies a non-null value;
        // otherwise Globals keeps its current setting.
        localGameConfig.enableSandboxLogCollect?.let {
            Globals.enableSandboxLogCollect = it
        }
    }

    /**
     * Created on first use; tryInit's event logging is normally the first thing that touches it.
     */
    internal val trackingHelper: SdkTrackingHelper by lazy {
        SdkTrackingHelper(this.trackingKit)
    }
    val backgroundEvents: BackgroundEvents by lazy {
        BackgroundEvents()
    }

    /**
     * The lazy SandboxService is built from the same engine that was passed to the constructor.
     */
    private val sandboxService: SandboxService by lazy {
        SandboxService(this.engine)
    }

    /**
     * Filled by setPostInitActions and executed only from tryInit's success branch, after
     * beginTimer.
     */
    internal val postInitTaskQueue = SequentialTaskQueue()


    /**
     * 尝试初始化服务，带重试功能和最终结果的 Promise。
     *
     * @param remainingTries 最大重试次数。
     * @return 表示服务初始化结果的 Promise。
     */
    internal fun tryInit(remainingTries: Int = 3): PromiseInterface<Unit> {
        val manager = ServiceManager
        // Built as a lambda so each attempt, including each retry, creates a fresh pool.
        val initServices: () -> PromiseInterface<Unit> = {
            // 服务列表，包括账户服务、商店服务、Firestore 服务、Firebase 认证、登录服务、通知服务和 UDP 服务，按照初始化顺序排列
            val services = arrayOf(
                manager.accountService,
                manager.loginService,
                manager.noticeService,
                manager.udpService
            )

            // 创建每个服务的初始化过程
            val pool = services.map<Any, () -> PromiseInterface<*>> { service ->
                {
                    trackingHelper.logEvent("${service.javaClass.simpleName.lowercase()}_init_started")
                    Promise<Unit> { resolve, reject ->
                        resolve(Unit) // the services need no initialisation step
                        this.trackingHelper.logEvent("${service.javaClass.simpleName.lowercase()}_init_succeeded")
                    }
                }
            }.plus(TryInitFetchConfigAction(manager, TryInitBlock(this))).toTypedArray()

            // 生成一个Promise，用于处理通过PromisePool的服务
            PromisePool(*pool).start()
        }

        // A second call made while an attempt is in flight fails at once rather than queuing.
        if (initializing) {
            return Promise.rejectedPromise(Throwable("SDK is in initializing"))
        }
        // The caller holds this single promise; retries are chained into it, so the caller sees
        // only the final outcome.
        val finalPromise = Promise<Unit>()
        initializing = true
        // On success the retry counter and flags are reset before the timer and post-init tasks
        // start.
        initServices().then { _ ->
            trackingHelper.logEvent("sdk_init_succeeded")
            initRetryTimes = 0
            initialized = true
            initializing = false
            finalPromise.resolve(Unit)
            // Timer tasks are queued and started before the post-init queue runs.
            beginTimer()
            postInitTaskQueue.execute()
        }.otherwise { _: Throwable ->
            trackingHelper.logEvent("sdk_init_failed")
            initialized = false
            initializing = false
            // With remainingTries = 3, failures 1 to 3 each trigger a retry, and the fourth
            // failure pushes the count to 4 and rejects, so at most four attempts run in total.
            initRetryTimes += 1
            if (initRetryTimes <= remainingTries) {
                // initializing was cleared just above, so the recursive call passes the reentrance
                // guard; its promise is chained into finalPromise.
                tryInit(remainingTries).then(finalPromise)
            } else {
                initRetryTimes = 0
                finalPromise.reject(Throwable("SDK Initialized Failed"))
            }
        }
        return finalPromise
    }

    // Public method to init service
    fun init(): PromiseInterface<Unit> = enforceSdkThreadRun {
        // Log handlers are installed and post-init tasks are queued before the initializing check,
        // so both steps run on every call to init.
        installLogHandlers()
        setPostInitActions();
        if (initializing) {
            return@enforceSdkThreadRun Promise.rejectedPromise(Throwable("SDK is in initializing"))
        }
        // The let only sequences the start event before tryInit; tryInit's promise is what init
        // returns.
        trackingHelper.logEvent("sdk_init_started").let {
            tryInit()
        }
    }

    /**
     * Tasks run in the order added, ending with AntiAddictionListener.doLogActive; the returned
     * promise is that of the last addTask call, and init does not use it.
     */
    private fun setPostInitActions(): Promise<Unit> {
        val manager = ServiceManager
        // Some actions are added as objects and others as lambdas that build an action and invoke
        // it when the queue reaches them.
        postInitTaskQueue.addTask(PostInitListenStatusAction)
        postInitTaskQueue.addTask { PostInitFetchThirdPartyTokensAction(manager)() }
        postInitTaskQueue.addTask { PostInitFetchPhoneAreaAction(manager)() }
        postInitTaskQueue.addTask { PostInitGetPackagesAction(manager)() }
        postInitTaskQueue.addTask(PostInitUncompletedOrderAction(manager))
        postInitTaskQueue.addTask {
            trackingKit.logNetworkDetectPing()
        }
        postInitTaskQueue.addTask {
            trackingKit.logNetworkDetectTraceroute()
        }
        postInitTaskQueue.addTask {
            this.trackingHelper.doRecording()
        }
        postInitTaskQueue.addTask {
            AccountUpdateListener.reloadData()
        }
        // this is the end
        return postInitTaskQueue.addTask { AntiAddictionListener.doLogActive() }
    }

    /**
     * 从上次用户登录信息进行登录。
     *
     * @param isSwitchEnforced 可选参数，是否强制切换。
     * @return 包含登录玩家的 Promise。
     */
    fun login(isSwitchEnforced: Boolean = false): PromiseInterface<Player> = runWhenInitialized(loginTask(this, isSwitchEnforced))

    /**
     * 使用第三方平台登录。
     *
     * @param platform 第三方登录平台。
     * @param credentials 第三方凭证。
     * @param thirdUuid 可选参数，第三方平台的UUID。
     * @return 包含登录玩家的 Promise。
     */
    fun loginForPlatform(platform: Platform, credentials: PlatformCredentials, thirdUuid: String = ""): PromiseInterface<Player> = runWhenInitialized(loginForPlatformTask(this, platform, credentials, thirdUuid))

    // Method to set game role including server details
    /**
     * 设置游戏角色及相关详情。
     *
     * @param roleID 角色ID。
     * @param roleName 角色名称。
     * @param serverID 服务器ID。
     * @param serverName 服务器名称。
     * @param serverType 服务器类型。
     * @param level 角色等级。
     * @param vipLevel 角色VIP等级。
     * @param coins 角色游戏币数量。
     */
    fun setGameRole(
        roleID: String,
        roleName: String,
        serverID: String,
        serverName: String,
        serverType: GameRole.ServerType = GameRole.ServerType.UNSET,
        level: Int,
        vipLevel: Int,
        coins: Int
    ) {
        // Assigning through the property runs onGameRoleChange, so the new role is stored in
        // Globals and logged before the IDFA prompt is requested.
        this.currentGameRole = GameRole(roleID, serverID).apply {
            this.roleName = roleName
            this.serverName = serverName
            this.serverType = serverType
            this.level = level
            this.vipLevel = vipLevel
            this.coins = coins
        }
        PromptManager.promptIDFA(IDFAConfig.Odds.AFTER_CREATE_ROLE)
    }

    /**
     * 获取历史登录账户列表。
     *
     * @return 包含历史登录账户列表的 Promise。
     */
    fun getHistoryAccounts(): PromiseInterface<Array<LoginHistory>> = enforceSdkThreadRun(getHistoryAccountsTask())

    /**
     * 发送验证码以邮箱或手机登录或绑定。
     *
     * @param email 玩家的邮箱地址。
     * @param phone 玩家的手机号。
     * @param codeType 验证码类型。
     * @return 包含成功响应的 Promise。
     */
    fun sendVerificationCode(email: String = "", phone: String = "", codeType: VerificationCodeType): PromiseInterface<Boolean> =
        enforceSdkThreadRun(sendVerificationCodeTask(email, phone, codeType))

    /**
     * Each constant carries a fixed typeName string alongside the enum name.
     */
    enum class VerificationCodeType(val typeName: String) {
        EMAIL_CONNECT("gamekit-email-connect"),
        PHONE_CONNECT("gamekit-phone-connect"),
        PHONE_LOGIN("gamekit-phone-login"),
    }

    /**
     * 通过发送给用户的验证码设置密码。
     *
     * @param verificationCode 验证码。
     * @param codeType 验证码类型。
     * @param newPassword 新密码。
     * @return 包含成功响应的 Promise。
     */
    fun setPassword(verificationCode: String, codeType: VerificationCodeType, newPassword: String): PromiseInterface<Unit> =
        enforceSdkThreadRun(setPasswordTask(this, verificationCode, codeType, newPassword))

    /**
     * 更改用户密码。
     *
     * @param oldPassword 旧密码。
     * @param newPassword 新密码。
     * @return 包含成功响应的 Promise。
     */
    fun changePassword(oldPassword: String, newPassword: String): PromiseInterface<Unit> =
        enforceSdkThreadRun(changePasswordTask(this, oldPassword, newPassword))

    /**
     * 连接第三方平台至游戏账户或邮箱或手机。
     *
     * @param platform 第三方平台或手机。
     * @param credentials 第三方平台以邮箱和验证码或手机和手机验证码。
     * @return 包含登录玩家的 Promise。
     */
    fun connect(platform: Platform, credentials: PlatformCredentials): PromiseInterface<Player> =
        enforceSdkThreadRun(connectTask(this, platform, credentials))

    /**
     * 获取用户在第三方平台上的好友。
     *
     * @param accessToken 第三方平台的访问令牌。
     * @param platform 第三方社交平台。
     * @return 包含好友数组的 Promise。
     */
    fun getFriends(accessToken: String, platform: SocialPlatform): PromiseInterface<Array<Friend>> =
        enforceSdkThreadRun(getFriendsTask(platform, accessToken))

    /**
     * 获取当前用户连接的平台。
     *
     * @return 包含已连接平台信息数组的 Promise。
     */
    fun getPlayerConnectedPlatforms(): PromiseInterface<Array<PlatformConnectionInfo>> = enforceSdkThreadRun(getPlayerConnectedPlatformsTask())

    /**
     * 获取可连接的平台列表。
     *
     * @return 包含当前情况下可连接平台列表的 Promise。
     */
    fun fetchTotalConnectPlatforms(): PromiseInterface<Array<PlatformConnectionInfo>> = enforceSdkThreadRun(fetchTotalConnectPlatformsTask())

    /**
     * 订阅通知事件。
     *
     * @param type 订阅类型。
     * @param deviceToken 设备令牌。
     * @return 订阅结果的 Promise。
     */
    fun subscribe(type: SubscribeType = SubscribeType.FIREBASE, deviceToken: String): PromiseInterface<Unit> =
        runWhenInitialized(subscribeTask(type, deviceToken))


    /**
     * Handles three cases. With no previous player, no event fires. When the player ID differs,
     * the role is cleared, anti-addiction is reset and playerSwitched fires. When the ID is the
     * same but the token differs, only tokenRefresh fires.
     */
    private fun onPlayerChange(newPlayer: Player?) {
        newPlayer ?: return
        // The old player must be read before Globals is overwritten, or the comparison below would
        // compare the new player with itself.
        val oldPlayer = this.currentPlayer
        Globals.currentPlayer = newPlayer
        oldPlayer?.let {
            if (it.playerId != newPlayer.playerId) {
                // Goes through the currentGameRole setter, so Globals is cleared and no role is
                // logged.
                currentGameRole = null // Clear out the curGameRole
                AntiAddictionListener.resetStatus()
                this.backgroundEvents.playerSwitched.notify(PlayerSwitchedEvent(it, newPlayer))
            }
            if (it.playerId == newPlayer.playerId && it.playerToken != newPlayer.playerToken) {
                this.backgroundEvents.tokenRefresh.notify(TokenRefreshEvent(newPlayer.playerToken))
            }
        }
        // These refreshes run for every non-null assignment, including re-assigning the same
        // player.
        AccountUpdateListener.reloadData()
        AntiAddictionListener.checkDataOnLoginSuccess(newPlayer.antiAddiction)
        newPlayer?.let {
            // The player's tokenData is persisted as a string under "token_data" each time a
            // player is set.
            engine.persistentStorage["token_data"] = it.tokenData.toString()
        }
    }

    private fun onCurrentLanguageChange(newLanguage: Language) {
        val manager = ServiceManager
        // The phone area codes, notification resubscription, cached data and news are refreshed
        // only when the language actually changes.
        if (Globals.currentLanguage != newLanguage) {
            Globals.currentLanguage = newLanguage
            manager.udpService.fetchPhoneAreaCode(true)
            manager.accountService.reSubscribe()
            CacheDataManager.resetDataOnLanguageChange()
            manager.noticeService.fetchNews()
        }
    }

    private fun onGameRoleChange(newGameRole: GameRole?) {
        Globals.currentGameRole = newGameRole
        newGameRole?.let { this.trackingKit.logUpdateRole(it) }
    }

    /**
     * 获取手机区号列表。
     *
     * @param filterText 可选的过滤文本。
     * @return 包含手机区号列表的 Promise。
     */
    fun getPhoneAreaCode(filterText: String = ""): PromiseInterface<Array<PhoneAreaItem>> =
        enforceSdkThreadRun(getPhoneAreaCodeTask(filterText))

    /**
     * 安装额外的日志处理程序。
     */
    private fun installLogHandlers() {
        // Each logger is registered under its own string key.
        LoggerInterface.install("persistent-storage", PersistentStorageLogger())
        LoggerInterface.install("sandbox-logger", SandboxLogger())
    }

    /**
     * 获取历史订单。
     *
     * @return 包含订单信息列表的 Promise。
     */
    fun getHistoryOrders(): PromiseInterface<Array<PayOrder>> = enforceSdkThreadRun(getHistoryOrdersTask())

    /**
     * 验证用户。
     */
    fun authenticationRealName(realName: String, socialNumber: String): PromiseInterface<AntiAddiction> =
        enforceSdkThreadRun(authenticationRealNameTask(realName, socialNumber))

    /**
     * 购买商品。
     *
     * @param paymentPackage 商品信息。
     * @param finishEvent 应该触发支付成功的事件，默认为 DELIVERED。
     * @return 包含购买结果的 Promise。
     */
    fun purchase(paymentPackage: PaymentPackage, finishEvent: PurchaseEvent = PurchaseEvent.DELIVERED): PromiseInterface<PurchaseResult?> =
        enforceSdkThreadRun(purchaseTask(paymentPackage, finishEvent))

    /**
     * 获取支付商品列表。
     *
     * @return 包含支付商品列表的 Promise。
     */
    fun getPaymentPackages(): PromiseInterface<PackageSet> = enforceSdkThreadRun(getPaymentPackagesTask())

    /**
     * 验证购买状态。
     *
     * @param order 需要验证的订单信息。
     * @return 包含验证状态的 Promise。
     */
    fun verifyOrder(order: PayOrder): PromiseInterface<VerifyStatus> = enforceSdkThreadRun(verifyOrderTask(order))

    fun verifyHuaweiOrder(order: PayOrder): PromiseInterface<VerifyStatus> = enforceSdkThreadRun(verifyHuaweiOrderTask(order))

    /**
     * 验证 KTplay 奖励。
     *
     * @param gameUserId 玩家ID。
     * @param messageId 消息ID。
     */
    fun verifyKtplayReward(gameUserId: String, messageId: String): Unit = enforceSdkThreadRun(verifyKtplayRewardTask(gameUserId, messageId))

    /**
     * 报告离线抗游戏成瘾。
     *
     * @param actionType 操作类型。
     * @param inChargeBy 负责的实体。
     */
    fun reportAntiAddictionOffline(actionType: ActionType, inChargeBy: InChargeBy): Unit =
        enforceSdkThreadRun(reportAntiAddictionOfflineTask(actionType, inChargeBy))


    /**
     * 验证用户Token。
     * 从上次登录信息恢复登录
     *
     * @return 包含登录玩家的 Promise。
     */
    internal fun verifyToken(): PromiseInterface<Player> = enforceSdkThreadRun(verifyTokenTask(this))


    /**
     * 获取通知列表。
     */
    fun fetchNews(): Unit = enforceSdkThreadRun(fetchNewsTask())

    /**
     * Report user consent on the privacy policy.
     */
    fun reportPrivacyAcceptance(): PromiseInterface<Unit> = enforceSdkThreadRun {
        // Without a logged-in player the call fails immediately, without reaching the account
        // service.
        if (this.currentPlayer != null) {
            ServiceManager.accountService.reportPrivacyAcceptance()
        } else {
            Promise.rejectedPromise(Throwable("User hasn't login"))
        }
    }

    fun matchedADMobOptions(adName: String, extent: String?): ADMobOptions? {
        // Options are returned only for ad names that appear in the admob map of the third-party
        // tokens.
        if (!Globals.thirdPartyTokens.admob.containsKey(adName)) {
            return null
        }
        // A null extent is stored as an empty string.
        return ADMobOptions(adName, extent ?: "")
    }

    /**
     * Called only from tryInit's success branch; some entries are invoked while building the
     * array, while others are passed as they are.
     */
    private fun beginTimer() {
        // this actions will be execute exactly one times
        val initQueue = arrayOf(
            BaseGameKitBeginTimerEventRecording(this)(),
            BaseGameKitBeginTimerOnlineRecording(),
            BaseGameKitBeginTimerActiveLog(),
            BaseGameKitBeginTimerVerifyToken(this)(),
            BaseGameKitBeginTimerFetchNews(this)(),
            BaseGameKitBeginTimerEventConsumer(this)()
        )

        // All tasks are added before execute starts the queue.
        initQueue.forEach { task -> timerTaskQueue.addTask(task) }
        timerTaskQueue.execute()
    }
}
