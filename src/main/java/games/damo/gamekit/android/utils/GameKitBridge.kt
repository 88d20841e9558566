/*
 * Gives the game one process-wide entry point to start the kit, sign players in, sell products,
 * report tracking events and open the kit's own screens. init must run first. It stores the
 * Application, fills PackageSettings with package and device values, starts AppsFlyer when a dev
 * key exists, creates the BaseGameKit and copies its language, background-event and tracking
 * objects into the lateinit fields. Most other calls forward to that BaseGameKit and pass its
 * promise on. A thrown exception becomes a logged warning plus a rejected promise.
 */
package games.damo.gamekit.android.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.util.DisplayMetrics
import com.appsflyer.AppsFlyerLib
import com.tencent.mmkv.MMKV
import games.damo.gamekit.BackgroundEvents
import games.damo.gamekit.BaseGameKit
import games.damo.gamekit.android.activity.GameKitPaymentCallActivity
import games.damo.gamekit.android.activity.GameKitPersonalCenterActivity
import games.damo.gamekit.android.entity.PackageSettings
import games.damo.gamekit.entities.GameRole
import games.damo.gamekit.entities.LocalGameConfig
import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.PlatformCredentials
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.RemoteGameConfig
import games.damo.gamekit.entities.StoreProductInfo
import games.damo.gamekit.globals.Language
import games.damo.gamekit.logging.mwarning
import games.damo.gamekit.payment.entities.PackageSet
import games.damo.gamekit.payment.entities.PaymentPackage
import games.damo.gamekit.payment.entities.PurchaseEvent
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.tracking.TrackingKit
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The object keeps Activity and Application references for the life of the process, which is the
 * static-field pattern this annotation silences.
 */
@SuppressLint("StaticFieldLeak")
object GameKitBridge {

    /**
     * Every Activity in this list is finished and dropped together by exitSdkActivity.
     */
    internal val activityList = mutableListOf<Activity>()
    lateinit var application: Application
    /**
     * Read only by logDevices, which checks isInitialized first, so the display metrics keep their
     * zero defaults if no Activity was ever set.
     */
    lateinit var currentActivity: Activity
    /**
     * Gets onGameKitInitBefore and onGameKitInitLater on either side of kit creation in init.
     */
    internal val gamekitLifeMonitor = GamekitLifeMonitor()

    lateinit var baseGameKit: BaseGameKit

    // > Notification of events in the background of the app
    lateinit var backgroundEvents: BackgroundEvents

    // > Tracking export
    lateinit var trackingKit: TrackingKit
    /**
     * Before init the value lives in the backing field. After init the BaseGameKit owns it, so
     * reads go to the kit and writes go to both the field and the kit. init replaces any earlier
     * value with the kit's own language.
     */
    var currentLanguage: Language = Language.ENGLISH
        get() {
            return if (this::baseGameKit.isInitialized) baseGameKit.currentLanguage else field
        }
        set(value) {
            field = value
            if (this::baseGameKit.isInitialized) {
                baseGameKit.currentLanguage = value
                // Rewraps the application context with the new language code. This happens only
                // once the kit exists, which is also after application has been stored.
                GameKitContextWrapper.wrap(
                    GameKitBridge.application,
                    value.lang
                )
            }
        }

    /**
     * Before init, reads return a GameRole built from two empty strings and writes are dropped.
     */
    var currentGameRole: GameRole?
        get() {
            return if (this::baseGameKit.isInitialized) baseGameKit.currentGameRole else GameRole(
                "",
                ""
            )
        }
        set(value) {
            if (this::baseGameKit.isInitialized) {
                baseGameKit.currentGameRole = value
            }
        }
    var isEnterBack: Boolean = false
    /**
     * Falls back to a freshly built RemoteGameConfig while the kit has none. Unlike the other
     * accessors it does not check isInitialized, so it must not be read before init.
     */
    val remoteConfig: RemoteGameConfig
        get() = if (baseGameKit.remoteGameConfig == null) RemoteGameConfig() else baseGameKit.remoteGameConfig!!

    //region → foreground background three-piece suite
    internal var foregroundCount = -1

    //endregion
    fun init(application: Application, isSandbox: Boolean, language: Language) {
        // Stored first because the currentLanguage assignment further down wraps this application.
        GameKitBridge.application = application

        // MMKV.initialize has to run before any MMKV instance is used, so it comes ahead of the
        // rest of the setup.
        MMKV.initialize(application)
        // Runs before initAF, which reads appsflyer_dev_key from PackageSettings.
        initPackageSettings(application)
        initAF(application)
        gamekitLifeMonitor.onGameKitInitBefore(application)
        application.registerActivityLifecycleCallbacks(GameKitBridgeInitActivityLifecycleCallbacks())
        baseGameKit =
            BaseGameKit(GameKitEngine(), LocalGameConfig(isSandbox, language))
        // Assigning through the setter also pushes the language back to the kit and rewraps the
        // context, because baseGameKit is now initialized.
        currentLanguage = baseGameKit.currentLanguage
        backgroundEvents = baseGameKit.backgroundEvents
        trackingKit = baseGameKit.trackingKit
        // Initialization
        baseGameKit.init().then(GameKitBridgeInitOnCompleted(application))
        // Runs as soon as init() has been started, not when it completes. Completion is handled by
        // GameKitBridgeInitOnCompleted.
        gamekitLifeMonitor.onGameKitInitLater(application)
    }

    /**
     * The kit's promise delegates into a fresh promise that is returned to the caller. A
     * synchronous exception, such as baseGameKit not yet being initialized, is logged and returned
     * as a rejected promise instead of being thrown.
     */
    fun login(activity: Activity): PromiseInterface<Player> {
        val promise = Promise<Player>()
        try {
            baseGameKit.login().takeDelegation(promise)
        } catch (exception: Exception) {
            mwarning("GameKitBridge.login -> exception:" + exception.message)
            return Promise.rejectedPromise(exception)
        }
        return promise
    }

    fun switchAccount(): PromiseInterface<Player> {
        val promise = Promise<Player>()
        try {
            // Same call as login, with the flag passed as true. The error handling is the same as
            // in login.
            baseGameKit.login(true).takeDelegation(promise)
        } catch (exception: Exception) {
            mwarning("GameKitBridge.switchAccount -> exception:" + exception.message)
            return Promise.rejectedPromise(exception)

        }
        return promise
    }

    fun loginByPlatform(
        activity: Activity,
        platform: Platform,
        platformCredential: PlatformCredentials
    ):
            PromiseInterface<Player> {
        val promise = Promise<Player>()
        try {
            // Credentials go straight to the kit. The error handling matches login.
            baseGameKit.loginForPlatform(platform, platformCredential).takeDelegation(promise)

        } catch (exception: Exception) {
            mwarning("GameKitBridge.loginByPlatform -> exception:" + exception.message)
            return Promise.rejectedPromise(exception)

        }
        return promise
    }

    //Open the player center page
    fun showPlayerCenter(activity: Activity) {
        // Explicit intent built on the caller's activity, so the personal center opens on top of
        // it.
        activity.startActivity(
            Intent().setClass(
                activity,
                GameKitPersonalCenterActivity::class.java
            )
        )
    }

    //Show the floating entry
    fun showFloatingEntry(activity: Activity) {
        // Launched on the main dispatcher so the view is touched on the UI thread even when the
        // caller is on a game thread. The call returns before the entry is shown.
        GlobalScope.launch(Dispatchers.Main, block = GameKitBridgeShowFloatingEntryClosure(activity))
    }

    //Remove the floating entry
    fun hideFloatingEntry() {
        GlobalScope.launch(Dispatchers.Main, block = GameKitBridgeHideFloatingEntryClosure())
    }

    //Submit Tracking Event
    fun logEvent(eventName: String, parameters: Map<String, Any>?, consumer: Int) {
        try {
            // Failures are only logged, so a tracking error never reaches the caller.
            baseGameKit.trackingKit.logEvent(eventName, parameters, consumer)
        } catch (e: Exception) {
            mwarning("GameKitBridge.logEvent -> " + eventName + " -> exception:" + e.message)
        }
    }

    //init Device Info
    @SuppressLint("HardwareIds")
    private fun initPackageSettings(application: Application) {
        val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
        var buildVersion = ""

        // The game must define the string resources game_code and store_code. getIdentifier
        // returns 0 for a missing name, and getString then throws, which aborts init.
        PackageSettings.put(
            "game_code",
            application.getString(
                application.resources.getIdentifier(
                    "game_code",
                    "string", application.packageName
                )
            )
        )

        PackageSettings.put(
            "store_code",
            application.getString(
                application.resources.getIdentifier(
                    "store_code",
                    "string", application.packageName
                )
            )
        )

        PackageSettings.put("manufacturer", Build.BRAND)
        PackageSettings.put("sdk_version", "7.0.2")

        PackageSettings.put("package_name", application.packageName)
        PackageSettings.put("client_version", packageInfo.versionName)

        // longVersionCode exists from API 28. Either branch stores the code as text, for example
        // 42 becomes "42".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            buildVersion = packageInfo.longVersionCode.toString()
        } else {
            buildVersion = packageInfo.versionCode.toString()
        }

        PackageSettings.put("client_build_version", buildVersion)
        PackageSettings.put("deviceId", PackageSettings.getDeviceId(application))
        PackageSettings.put("os", "android")
        PackageSettings.put("osVersion", Build.VERSION.RELEASE)

        // Keys with no Android value are still put as empty strings, so each key is present.
        PackageSettings.put("idfa", "")
        PackageSettings.put("idfv", "")
        PackageSettings.put("device_model", Build.MODEL)
        PackageSettings.put("device_brand", Build.BRAND)
        PackageSettings.put("jailBreak", "")
        PackageSettings.put("androidId", PackageSettings.getAndroidId(application))
    }

    fun fetchProductCatalog(productIds: List<String>): PromiseInterface<List<StoreProductInfo>> {
        // Goes straight to the engine's payment handler, with no exception wrapping.
        return baseGameKit.engine.paymentHandler.getAppStoreProductInfo(productIds)
    }

    //Waiting for the response of the payment result
    fun purchase(productId: String, extensionParam: String?): PromiseInterface<PurchaseResult> {
        val promise = Promise<PurchaseResult>()
        // A purchase starts only when a role with a non-empty roleID is set. Otherwise the
        // returned promise is rejected with "currentGameRole is null". The purchase runs through
        // GameKitPaymentCallActivity on the activity that ActivityUtil reports as current.
        try {
            (if (currentGameRole != null && currentGameRole!!.roleID.isNotEmpty()) GameKitPaymentCallActivity.startSelf(
                ActivityUtil.getCurrentActivity(),
                productId,
                extensionParam
            ) else Promise.rejectedPromise(Throwable("currentGameRole is null"))).takeDelegation(
                promise
            )
        } catch (exception: Exception) {
            mwarning("GameKitBridge.purchase -> exception:" + exception.message)
            return Promise.rejectedPromise(exception)
        }
        return promise
    }

    //Waiting for the response of the payment invocation
    fun startPurchase(productId: String): PromiseInterface<PurchaseResult?> {
        // Unlike purchase, this has no role check and no payment activity. The kit's promise is
        // returned directly, is typed for the DELIVERED event and may resolve with null.
        return baseGameKit.purchase(PaymentPackage(productId), PurchaseEvent.DELIVERED)
    }

    //Get Product Package
    fun getPackage(): PromiseInterface<PackageSet> {
        val promise = Promise<PackageSet>()
        try {
            // Same delegate-and-reject pattern as login.
            baseGameKit.getPaymentPackages().takeDelegation(promise)

        } catch (exception: Exception) {
            mwarning("GameKitBridge.getPackage -> exception:" + exception.message)
            return Promise.rejectedPromise(exception)
        }
        return promise

    }

    /**
     * Each optional support class is looked up by name. Only if it exists is a method on its
     * Companion invoked by reflection, so builds without those classes still run. The first three
     * receive the current activity and the last takes no arguments.
     */
    internal fun initSupport() {
        if (ClazzUtil.checkClazz("games.damo.gamekit.support.KTPlayUtil")) {
            ClazzUtil.invokeStaticMethod(
                "games.damo.gamekit.support.KTPlayUtil$" + "Companion",
                "startWithAppKey",
                arrayOf<Any?>(ActivityUtil.getCurrentActivity()),
                arrayOf<Class<*>>(Activity::class.java)
            )
        }

        if (ClazzUtil.checkClazz("games.damo.gamekit.support.PlugUtil")) {
            ClazzUtil.invokeStaticMethod(
                "games.damo.gamekit.support.PlugUtil$" + "Companion",
                "init",
                arrayOf<Any?>(ActivityUtil.getCurrentActivity()),
                arrayOf<Class<*>>(Activity::class.java)
            )
        }

        if (ClazzUtil.checkClazz("games.damo.gamekit.support.AdmobUtil")) {
            ClazzUtil.invokeStaticMethod(
                "games.damo.gamekit.support.AdmobUtil$" + "Companion",
                "init",
                arrayOf<Any?>(ActivityUtil.getCurrentActivity()),
                arrayOf<Class<*>>(Activity::class.java)
            )
        }
        if (ClazzUtil.checkClazz("games.damo.gamekit.support.HuaWeiPayUtil")) {
            ClazzUtil.invokeStaticMethod(
                "games.damo.gamekit.support.HuaWeiPayUtil$" + "Companion",
                "fetchOwnedPurchase",
                arrayOf<Any?>(),
                arrayOf<Class<*>>()
            )
        }
    }

    //Report Device Information
    internal fun logDevices(activity: Activity) {
        val displayMetrics = DisplayMetrics()
        // Metrics stay zeroed when currentActivity is unset or, on API 30 and up, when the
        // activity has no display, so device_ppi is then 0.
        if (this::currentActivity.isInitialized) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                /** Added API 30  */
                // 获取当前展示的显示器
                val display = currentActivity.display
                // 尝试获取实体尺寸
                display?.getRealMetrics(displayMetrics)
            } else {
                currentActivity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            }
        }
        // Dividing by 1024 three times turns 64424509440 into 60.0. Multiplying by 1.0f first
        // makes this float division.
        val size = (1.0f * PhoneUtil.getRomAvailableSize()) / 1024 / 1024 / 1024

        // Joins every supported ABI with a trailing separator, for example
        // "arm64-v8a;armeabi-v7a;".
        var cpuType = ""
        val cpuAbis = Build.SUPPORTED_ABIS
        for (j in cpuAbis.indices) {
            cpuType += cpuAbis[j] + ";"
        }
        // device_runram is the total minus the available memory, scaled the same way as
        // device_ram. The 1024f literal forces float arithmetic in both.
        val map = mapOf<String, Any>(
            "device_ram" to PhoneUtil.getFieldFromMemInfo(activity) / 1024f / 1024 / 1024,
            "device_runram" to (PhoneUtil.getFieldFromMemInfo(activity) - PhoneUtil.getAvailMemory(activity)) / 1024f / 1024 / 1024,
            "cpu_type" to cpuType,
            "cpu_chipset" to PhoneUtil.getFieldFromCpuInfo(),
            "device_ppi" to displayMetrics.densityDpi,
            "Remaining_storage_space" to size
        )
        logEvent("sdk_log_device", map, 1)
    }

    //AF Initialization
    private fun initAF(application: Application) {
        // The listener is built even when the method returns early below.
        val conversionDataListener = GameKitBridgeInitAFConversionDataListenerClosure()
        // With no dev key, AppsFlyer is neither initialized nor started.
        if (PackageSettings.get("appsflyer_dev_key").isEmpty()) {
            return
        }
        AppsFlyerLib.getInstance()
            .init(PackageSettings.get("appsflyer_dev_key"), conversionDataListener, application)
        AppsFlyerLib.getInstance().start(application)
    }

    internal fun exitSdkActivity() {
        // Finishes every recorded activity, then clears the list so a later call does not finish
        // them again.
        activityList.forEach { it.finish() }
        activityList.clear()
    }

}
