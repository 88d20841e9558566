/*
 * Routes analytics events to one or more reporting platforms chosen by a bit mask. It also builds
 * mdata events that carry device, channel, role and common session fields, and mirrors each
 * third-party report to a sandbox service when sandbox mode is on. Ad revenue is added to a
 * running total kept in persistent storage, and an income event is sent when the total passes a
 * configured step. Scene entry times kept in memory are paired with exit calls to report how long
 * a scene lasted. Ping targets are probed one at a time, each starting after the previous deferred
 * finishes, and non-empty results go to mdata.
 */
package games.damo.gamekit.tracking

import games.damo.gamekit.entities.GameRole
import games.damo.gamekit.entities.SdkChannelInfo
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.mp.deviceCountryCode
import games.damo.gamekit.mp.platform
import games.damo.gamekit.mp.timestamp
import games.damo.gamekit.mp.RunningPlatform

/**
 * 数据跟踪插件
 */
class TrackingKit {

    /**
     * 记录事件
     * @param name String 事件名称
     * @param params Map<String, Any>? 事件参数，可以为null
     */
    public fun logEvent(name: String, params: Map<String, Any>? = null) {
        // Sends to defaultConsumer, which starts as MDATA, so unless it is changed these events
        // reach mdata only.
        logEvent(name, params, defaultConsumer)
    }

    /**
     * 记录事件
     * @param name String 事件名称
     * @param params Map<String, Any>? 事件参数，可以为null
     * @param consumer 上报到平台
     */
    public fun logEvent(name: String, params: Map<String, Any>?, consumer: Int) {
        // Each flag is tested on its own, so a mask such as MDATA or FIREBASE (0x3) sends the
        // event to both platforms. The mdata branch is not mirrored to the sandbox, while each
        // third-party branch is. Any non-mdata flag needs Globals.gameEngine to be set, because
        // the !! throws otherwise.
        if (consumer and TrackingConsumer.MDATA == TrackingConsumer.MDATA) {
            mdebug("[tracing-kit] log event consumer=mdata event=$name")
            mdataLogEvent(name, params)
        }
        if (consumer and TrackingConsumer.FIREBASE == TrackingConsumer.FIREBASE) {
            mdebug("[tracing-kit] log event consumer=firebase event=$name")
            Globals.gameEngine!!.firebaseLogEvent(name, params)
            logSandboxEvent(name, "firebase", params)
        }
        if (consumer and TrackingConsumer.FACEBOOK == TrackingConsumer.FACEBOOK) {
            mdebug("[tracing-kit] log event consumer=facebook event=$name")
            Globals.gameEngine!!.facebookLogEvent(name, params)
            logSandboxEvent(name, "facebook", params)
        }
        if (consumer and TrackingConsumer.APPSFLYER == TrackingConsumer.APPSFLYER) {
            mdebug("[tracing-kit] log event consumer=appsflyer event=$name")
            Globals.gameEngine!!.appsFlyerLogEvent(name, params)
            logSandboxEvent(name, "appsflyer", params)
        }
    }

    public fun logSandboxEvent(name: String, params: Map<String, Any>?) {
        // The public mirror always uses the fixed platform label "sandbox".
        logSandboxEvent(name, "sandbox", params)
    }

    private fun logSandboxEvent(name: String, platform:String, params: Map<String, Any>?) {
        // When sandbox mode is off, nothing is reported and the call has no effect.
        if (Globals.isSandBox) {
            ServiceManager.sandboxService.reportThirdPartyPlatformLog(platform, name, params)
        }
    }

    /**
     * 记录付费事件
     * @param price String
     * @param currency String
     * @param orderId String
     */
    public fun logRevenue(price: String, currency: String, orderId: String) {
        // The purchase always goes straight to AppsFlyer and ignores defaultConsumer. The same
        // price string fills both the price and the revenue keys.
        val eventName = "af_purchase"
        val params = mapOf("af_price" to price, "af_currency" to currency, "af_revenue" to price, "af_order_id" to orderId)
        mdebug("[tracing-kit] send to appsflyer price '$price' currency '$currency'")
        Globals.gameEngine!!.appsFlyerLogEvent(eventName, params)
        logSandboxEvent(eventName, "appsflyer", params)
    }

    public fun logAdMobRevenue(currencyCode: String, revenue: Float) {
        //小于零的异常值
        if (revenue < 0) {
            // A negative value returns before anything is converted, stored or logged.
            return
        }

        // android广告数据值是真实值的1000000倍，需要进行数值换算
        var adValue = revenue
        // Only on the JVM platform is the raw value divided, so 2500000 becomes 2.5. On other
        // platforms the value is used as given.
        if (platform == RunningPlatform.JVM) {
            adValue /= 1000000F
        }

        val currencies = Globals.exchangeRate
        if (currencies != null) {
            // 当前货币不是美元时进行货币换算
            if (currencyCode.uppercase() != "USD" && currencies.rate.containsKey(currencyCode)) {
                // The lookup uses the currency code exactly as passed, while the USD check ignores
                // case. If there is no rate table or no entry for the code, the value stays
                // unconverted.
                adValue *= currencies.rate[currencyCode]!!.toFloat()
            }
        }

        val adRevenueKey = "admob_revenue_for_device"
        // An empty stored string means no earlier total, so the sum starts from 0.
        val storedRevenue = Globals.persistent[adRevenueKey]
        val adRevenueForDevice = if (storedRevenue.isEmpty()) {
            0F
        } else {
            storedRevenue.toFloat()
        }
        val revenueForDeviceTotal = adValue + adRevenueForDevice

        // Both totals are scaled by 10 and truncated, so the step test works in whole tenths. With
        // a step of 1.0, increase is 10. If the previous total is 0.95 (9 tenths) and the new ad
        // is 0.1, the total is 1.05 (10 tenths). The change is then (10 - 9) + 9 % 10 = 10, which
        // reaches the step.
        val revenueForDeviceTotalMoney = (revenueForDeviceTotal*10).toInt()
        val adRevenueForDeviceMoney = (adRevenueForDevice*10).toInt()
        // Needs remoteGameConfig to be loaded, since the !! throws if it is null. With a step of
        // 0, the modulo part is skipped and change is just this ad's tenths, so the event fires on
        // every ad.
        val increase = Globals.remoteGameConfig!!.admobRevenueReportStep * 10F
        // the change since the last step reached (with no step set, the change of this ad)
        val change = (revenueForDeviceTotalMoney - adRevenueForDeviceMoney) + (if (increase > 0) adRevenueForDeviceMoney % increase else 0.0)

        if (change >= increase) {
            // The name uses the truncated tenths, so 10 tenths gives "Ad_income_1.0". The event
            // goes to mdata and Firebase no matter what defaultConsumer is set to.
            val event = "Ad_income_${revenueForDeviceTotalMoney/10F}"
            logEvent(event, null, TrackingConsumer.MDATA or TrackingConsumer.FIREBASE)
        }
        // The new total is saved whether or not an event fired, so the next call builds on it.
        Globals.persistent[adRevenueKey] = revenueForDeviceTotal.toString()
    }

    /**
     * Keys are lowercased scene names mapped to entry timestamps. Entries are never removed, so
     * repeated exits measure from the same entry.
     */
    private val sceneEntryEvents = mutableMapOf<String, Int>()

    public fun logSceneEntry(sceneName: String) {
        logSandboxEvent("report_screen_start", mapOf("scene" to sceneName))
        // Entering the same scene again, in any letter case, overwrites the earlier start time.
        sceneEntryEvents[sceneName.lowercase()] = timestamp

    }

    public fun logSceneExit(sceneName: String) {
        logSandboxEvent("report_screen_exit", mapOf("scene" to sceneName))
        val key = sceneName.lowercase()
        // An exit with no recorded entry sends only the sandbox record and no duration event.
        if (sceneEntryEvents.containsKey(key)) {
            val duration = timestamp - (sceneEntryEvents[key]?:0)
            logEvent("sdk_scene",mapOf("scene" to sceneName,"duration" to duration), consumer = TrackingConsumer.MDATA)
        }
    }

    /** 创建一个默认的角色事件监听器 */
    internal val roleUpdateEventListener: RoleUpdateEventListener by lazy {
        RoleUpdateEventListener(this)
    }

    /** 创建一个默认的在线事件监听器 */
    internal val onlineEventListener: OnlineListener by lazy {
        OnlineListener(this)
    }

    /** 通用参数集合 */
    public val commonParameters: EventParamCollection by lazy {
        // createMdataEvent reads its sessionProperties from this collection each time it builds an
        // event.
        EventParamCollection(this)
    }

    internal fun logUpdateRole(newValue: GameRole) {
        // Role, level, VIP and coin updates are all passed to the single lazily created
        // RoleUpdateEventListener.
        roleUpdateEventListener.updateRole(newValue)
    }

    public fun logLevelUp(newLevel: Int) {
        roleUpdateEventListener.onLevelChanged(newLevel)
    }

    /**
     * 上报vip等级事件
     * @param newLevel Int 等级
     */
    public fun logVipLevelUp(newLevel: Int) {
        roleUpdateEventListener.onVipLevelChanged(newLevel)
    }

    /**
     * 上报金币变化
     * @param coins Int 金币
     */
    public fun logCoinsChange(coins: Int) {
        roleUpdateEventListener.onCoinsChanged(coins)
    }

    /**
     * 记录在线事件
     * @param eventName String
     * @param playerId String 玩家.内部ID
     * @param params Map<String, Any>
     * @param userInfo Map<String, String>
     */
    internal fun logOnline(eventName: String, playerId:String, params:Map<String, Any>, userInfo: Map<String, String>) {
        val service = ServiceManager.mdataService
        val event = createMdataEvent(eventName, params)
        // Replaces the uuid and userInfo that createMdataEvent filled in, so the given player id
        // and user info are what get sent.
        event.uuid = playerId
        event.userInfo = userInfo
        service.submitEvent(event)
    }

    /**
     * 上报临时渠道号
     */
    public fun logChannel() {
        val service = ServiceManager.mdataService
        // The helper builds an event with no parameters and the given uuid. logChannel sends one
        // event per known identity.
        fun createChannelEvent(eventName: String, uuid: String): MDataEvent {
            val event = createMdataEvent(eventName, null)
            event.uuid = uuid
            return event
        }
        // mdata service
        if (Globals.currentPlayerId.isNotEmpty()) {
            service.submitEvent(createChannelEvent("sdk_update_channel", Globals.currentPlayerId))
        }
        if (Globals.currentRoleId.isNotEmpty()) {
            service.submitEvent(createChannelEvent("sdk_update_channel", Globals.currentRoleId))
        }
        service.submitEvent(createChannelEvent("sdk_update_channel", Globals.packageSetting["deviceId"]))
    }

    /**
     * 记录事件
     * @param name String 事件名称
     * @param params Map<String, Any>? 参数
     */
    private fun mdataLogEvent(name: String, params: Map<String, Any>?) {
        // The mdata path sends the event to the mdata service without any sandbox mirror.
        val event = createMdataEvent(name, params)
        ServiceManager.mdataService.submitEvent(event)
    }

    /**
     * 开始事件日志消费者
     */
    internal fun startEventLogConsumer() {
        // Hands off to the mdata service, which controls how events that are already queued get
        // consumed.
        ServiceManager.mdataService.startEventLogConsumer()
    }

    /**
     * 创建一个事件
     * @param eventName String 事件名称
     * @param params Map<String, Any>? 事件参数
     */
    internal fun createMdataEvent(eventName: String, params:Map<String, Any>?): MDataEvent {
        // 事件参数
        val paramsMap = mutableMapOf<String, String>()
        // Each value is turned into a string with toString. Null params give an empty parameter
        // map.
        if (params != null) {
            for ((key, value) in params) {
                paramsMap[key] = value.toString()
            }
        }
        // 数据
        val event = MDataEvent(eventName, paramsMap)
        event.appid = Globals.packageSetting["mdata_app_id"]
        // Falls back to the device id when no player is signed in, so the uuid and udid can be the
        // same.
        event.uuid = Globals.currentPlayer?.playerId ?: Globals.packageSetting["deviceId"]
        event.udid = Globals.packageSetting["deviceId"]
        event.serverId = Globals.currentServerId
        event.mdataPackage = Globals.packageSetting["package_name"]
        event.version = Globals.packageSetting["osVersion"]
        event.os = Globals.packageSetting["os"]
        event.channel = SdkChannelInfo.channel1
        event.subChannel = SdkChannelInfo.channel2
        event.locale = deviceCountryCode()
        // The browser is always blank and timeShift is always 0. createTime is the current
        // timestamp.
        event.browser = ""
        event.screen = Globals.packageSetting["screen"]
        event.manufacturer = Globals.packageSetting["manufacturer"]
        val lang = Globals.currentLanguage.lang
        event.lang = lang
        event.timeShift = 0
        event.createTime = timestamp
        // status
        event.status = mapOf<String, String>(
            "device_model" to Globals.packageSetting["device_model"],//设备型号
            "sdk_version" to "7.8.9",//SDK版本
            "game_version" to Globals.packageSetting["client_version"],//游戏版本
            "player_id" to Globals.currentPlayerId,//登录id
        )

        // userInfo
        event.userInfo = mapOf<String, String>(
            "server_id" to Globals.currentServerId,
            "server_type" to (Globals.currentGameRole?.serverType?.platform ?: ""),
            "role_region" to "",//大区信息
            "role_id" to Globals.currentRoleId,
            "reg_channel3" to SdkChannelInfo.channel3,
            "reg_channel4" to SdkChannelInfo.channel4,
        )
        // 通用参数
        event.sessionProperties = commonParameters.getParamCollection()
        return event
    }

    /**
     * 记录网络侦测ping
     */
    internal fun logNetworkDetectPing() {
        val service = ServiceManager.networkService
        // Returns early when the network service does not allow detection, so nothing is pinged.
        if (!service.allowed) {
            mdebug("network detect ping not allowed")
            return
        }
        mdebug("start network detect ping")
        val target = service.networkDetectPingConfig.targetList
        val count = target.size

        // current is captured by the nested function and moved forward in eventually. Together
        // they walk the target list in order.
        var current = 0
        // 依次ping每个目标，上一个结束后再开始下一个
        fun ping(i: Int) {
            val it = service.networkDetectPingConfig.targetList[i]
            mdebug("[sdk_ping]: ping target = $it")
            ServiceManager.networkService.doPingDetection(it).then { _, result ->
                if (result.isNotEmpty()) {
                    logEvent("network_ping", result, consumer = TrackingConsumer.MDATA)
                } else {
                    mdebug("[sdk_ping]: ping result is empty")
                }
            }.eventually {
                // The next target starts only from inside eventually, so pings never overlap. The
                // chain stops after the last index.
                current ++
                if (current < count) {
                    mdebug("[sdk_ping]: ping eventually target = $it current = $current")
                    ping(current)
                }
            }
        }
        ping(current)
    }

    /**
     * 记录网络侦测trace
     */
    internal fun logNetworkDetectTraceroute() {
        // Runs only when the config flag is true. A missing config counts as off.
        if (Globals.remoteGameConfig?.enableNetworkTraceroute == true) {
            val service = ServiceManager.networkService
            val deferred = service.doTracerouteDetection();
            deferred.then { _, result ->
                if (result.isNotEmpty()) {
                    logEvent("sdk_traceroute", result, consumer = TrackingConsumer.MDATA)
                }
            }
        } else {
            mdebug("[network] traceroute detection is off")
        }
    }

    /**
     * 默认消费者
     */
    public var defaultConsumer:Int = TrackingConsumer.DEFAULT

    /**
     * Bit flags to combine with "or". ALL is 0xF, which covers all four platforms, and DEFAULT is
     * MDATA alone.
     */
    public class TrackingConsumer {
        companion object {
            public const val MDATA: Int = 0x1
            public const val FIREBASE : Int = 0x2
            public const val FACEBOOK: Int = 0x4
            public const val APPSFLYER: Int = 0x8
            public const val ALL: Int = MDATA or FIREBASE or FACEBOOK or APPSFLYER
            public const val DEFAULT: Int = MDATA
        }
    }
}
