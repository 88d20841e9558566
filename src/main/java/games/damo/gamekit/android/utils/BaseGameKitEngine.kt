/*
 * Implements the Android side of the game kit engine interface. It supplies storage objects, HTTP
 * and timer engines, hashing, RC4 and background ping/traceroute helpers, and the dialogs and
 * login screens shown for block, anti-addiction, real-name and login prompts. Most prompts read
 * the signed-in player from GameKitBridge and use the current activity from ActivityUtil. Each
 * prompt returns a promise that settles when the user acts, or settles at once when nothing needs
 * to be shown.
 */
package games.damo.gamekit.android.utils

import android.os.Parcel
import android.os.Parcelable

import com.appsflyer.AppsFlyerLib
import com.velvanor.sdk.R

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.WebURLKit
import games.damo.gamekit.android.activity.GameKitFragmentLoginActivity
import games.damo.gamekit.android.payment.GameKitBaseBilling
import games.damo.gamekit.entities.LoginHistory
import games.damo.gamekit.entities.Player
import games.damo.gamekit.http.FuelHttpEngine
import games.damo.gamekit.http.RestfulHttpEngine
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.logging.mwarning
import games.damo.gamekit.payment.PaymentHandlerInterface
import games.damo.gamekit.reasons.WillReachMaxTimeAntiAddictionReason
import games.damo.gamekit.storage.MutableKVStorage
import games.damo.gamekit.storage.ReadonlyKVStorage
import games.damo.gamekit.utils.JvmTimerEngine
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import games.damo.gamekit.utils.TimerEngine
import games.damo.gamekit.utils.ToolFunctionInterface
import games.damo.gamekit.utils.Waitable

import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.BigInteger
import java.security.MessageDigest

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

/**
 * Parcelable only so the engine can be passed in an Intent or Bundle; no state is written, so a
 * parceled copy is a fresh instance with new storage and billing objects.
 */
open class BaseGameKitEngine(): GameKitEngineInterface, Parcelable {

    /**
     * The parcel is ignored, matching writeToParcel, which writes nothing.
     */
    constructor(parcel: Parcel) : this()

    /**
     * Event and payment logs use their own named persistent stores, apart from the default-named
     * persistentStorage below.
     */
    override val eventLogStorage: MutableKVStorage = PersistentMutableKVStorage("eventLog")
    override val packageSettings: ReadonlyKVStorage = ReadonlyStorage()
    override val persistentStorage: MutableKVStorage = PersistentMutableKVStorage()
    override val sessionStorage: MutableKVStorage = SessionMutableKVStorage()
    override val paymentOrderStorage: MutableKVStorage = PersistentMutableKVStorage("paymentLog")
    override val paymentHandler: PaymentHandlerInterface = GameKitBaseBilling()
    override val toolFunctions: ToolFunctionInterface = object : ToolFunctionInterface {
        override fun md5(str: String): String {
            val algorithm = MessageDigest.getInstance("MD5")
            val messageDigest = algorithm.digest(str.toByteArray())
            // Signum 1 keeps the digest positive, so a high first byte does not print as a
            // negative number.
            val number = BigInteger(1, messageDigest)
            // Zero-padding to 32 hex digits keeps leading zeros; a digest starting with byte 0x0a
            // would otherwise lose its first digit.
            return String.format("%032x", number)
        }

        override fun rc4(key: String, str: String): ByteArray {
            return RC4Util.encrypt(key, str)
        }

        // -c sets the packet count and -i 5 waits five seconds between packets, so a count of 4
        // takes about 15 seconds before the callback gets the lines.
        override fun netPing(count: Int, target: String, callback: (List<String>) -> Unit): Waitable =
            execNetworkCommand("ping -D -s 5 -i 5 -c $count $target", callback)

        override fun netTraceroute(target: String, callback: (List<String>) -> Unit): Waitable =
            execNetworkCommand("traceroute $target", callback)

        // Runs the command in the background and hands its output lines to the callback.
        private fun execNetworkCommand(command: String, callback: (List<String>) -> Unit) =
            object : Waitable() {
                // async on GlobalScope starts at once when the Waitable is built, so the command
                // runs even if await is never called.
                private val deferred = GlobalScope.async {
                    val lines = arrayListOf<String>()
                    // Only standard output is read; the loop ends when the process closes that
                    // stream.
                    try { // a command that cannot run (not on the device) gives no lines, and the detection goes on
                    val process = Runtime.getRuntime().exec(command)
                    val reader = BufferedReader(InputStreamReader(process.inputStream))
                    var line = reader.readLine()
                    mdebug("[start cmd]: $command | pid=$process")
                    while (null != line) {
                        mdebug("[=>] $line")
                        lines.add(line)
                        line = reader.readLine()
                    }
                    } catch (e: java.io.IOException) { mwarning("[cmd] $command: ${e.message}") }
                    // The callback runs on the coroutine's background thread, not the main thread,
                    // and gets whatever lines were read, even after an IOException.
                    callback(lines)
                }

                // Blocks the calling thread until the command has finished and the callback has
                // returned.
                override fun await() {
                    super.await()
                    runBlocking {
                        deferred.await()
                    }
                }
            }
    }

    override fun appsFlyerLogEvent(name: String, params: Map<String, Any?>?) {
        mdebug("appsFlyerLogEvent start " + name + " " + params.toString())
        // The current activity is passed as the context, so an activity must be in the foreground
        // when an event is logged.
        AppsFlyerLib.getInstance().logEvent(ActivityUtil.getCurrentActivity(), name, params)
        mdebug("appsFlyerLogEvent end " + name + " " + params.toString())
    }

    /**
     * Each read builds a new FuelHttpEngine instance, and the timer getter below does the same
     * with JvmTimerEngine.
     */
    override val httpEngine: RestfulHttpEngine
        get() = FuelHttpEngine()
    override fun firebaseLogEvent(name: String, params: Map<String, Any?>?) {
    }
    override fun facebookLogEvent(name: String, params: Map<String, Any?>?) {

    }

    override val timer: TimerEngine
        get() = JvmTimerEngine()
    /**
     * When a player is already signed in, the default isBack is used; otherwise isBack is false.
     * The history's platform picks the login screen.
     */
    override fun promptAutoLogin(loginHistory: LoginHistory): PromiseInterface<Player> {
        mdebug("promptAutoLogin " + ActivityUtil.getCurrentActivity().localClassName)
        if (GameKitBridge.baseGameKit.currentPlayer != null) {
            return GameKitFragmentLoginActivity.showLogin(ActivityUtil.getCurrentActivity(),
                loginHistory.platform
            )
        }
        return GameKitFragmentLoginActivity.showLogin(ActivityUtil.getCurrentActivity(),
            loginHistory.platform,
            isBack = false
        )

    }

    /**
     * Tapping the negative button ends the process with status 0. The IP block prompt below
     * behaves the same way.
     */
    override fun promptDeviceBlock(expToken: String): PromiseInterface<Unit> =
        DialogUtil.showBlocked(
            WebURLKit.feedback(WebURLKit.FeedbackType.DEVICE_BLOCK, expToken),
            message = R.string.gamekit_blocked_login_detail_device, onPositiveClick = null,
            onNegativeClick = {
                kotlin.system.exitProcess(0)
            },
            isExit = true
        )
    override fun promptIDFA(): PromiseInterface<Unit> {
        return Promise.resolvedPromise(Unit)
    }
    override fun promptIPBlock(expToken: String): PromiseInterface<Unit> =
        DialogUtil.showBlocked(
            WebURLKit.feedback(WebURLKit.FeedbackType.IP_BLOCK, expToken),
            message = R.string.gamekit_blocked_login_detail_ip, onPositiveClick = null,
            onNegativeClick = {
                kotlin.system.exitProcess(0)
            },
            isExit = true
        )
    /**
     * Unlike the device and IP prompts, no button handler is set and isExit is left at its
     * default.
     */
    override fun promptPlayerBlock(expToken: String): PromiseInterface<Unit> =
        DialogUtil.showBlocked(
            WebURLKit.feedback(WebURLKit.FeedbackType.PLAYER_BLOCK, expToken),
            message = R.string.gamekit_blocked_login_detail_account, onPositiveClick = null,
            onNegativeClick = null
        )
    override fun promptNetworkError() {
        ToastUtil.showL(R.string.gamekit_reason_network_error)
    }
    /**
     * Uses the default isBack only when a player is signed in and not expired; a missing or
     * expired player gets isBack = false.
     */
    override fun showLoginHistory(loginHistories: Array<LoginHistory>): PromiseInterface<Player> {
        if (null != GameKitBridge.baseGameKit.currentPlayer && !GameKitBridge.baseGameKit.currentPlayer?.isExpired!!) {
            return GameKitFragmentLoginActivity.showLoginHistory(ActivityUtil.getCurrentActivity())
        }
        return GameKitFragmentLoginActivity.showLoginHistory(ActivityUtil.getCurrentActivity(), isBack = false)
   
    }
    /**
     * Handles three cases. A warning that the time limit is near shows a toast and resolves. With
     * a signed-in player it returns the exit dialog's promise. Otherwise it shows a toast if there
     * is a message and resolves.
     */
    override fun promptAntiAddiction(reason: Throwable): PromiseInterface<Unit> {
        if (reason is WillReachMaxTimeAntiAddictionReason) {
            val msg = reason.message
            if (null != msg) {
                ToastUtil.showL(msg)
            }
            return Promise.resolvedPromise(Unit)
        }
        if (GameKitBridge.baseGameKit.currentPlayer != null) {
            return DialogUtil.showExit(reason.message ?: "")
        }
        reason.message?.let {
            ToastUtil.showL(it)
        }
        return Promise.resolvedPromise(Unit)
    }
    /**
     * Falls back to a fixed default message when the reason carries none.
     */
    override fun promptVerifyRealName(reason: Throwable): PromiseInterface<Unit> =
        DialogUtil.showRealName(reason.message ?: "根据国家政策规定，为了保护您的合法权益，您需要进行实名认证后才可继续游戏，请尽快完成认证。", false)

    override fun promptPlayerTokenExpired(): PromiseInterface<Unit> =
        DialogUtil.showLogin(ActivityUtil.getCurrentActivity())

    /**
     * Read from GameKitBridge on every access, so it always reflects the bridge's current value.
     */
    override val isEnterBack: Boolean
        get() = GameKitBridge.isEnterBack
    override fun showConfirmAgreementView(): PromiseInterface<Unit> {
        return DialogUtil.showConfirmAgreementDialog()
    }
    override fun showConnectNoticeView(): PromiseInterface<Unit> {
        return DialogUtil.showConnectNotice()
    }
    override fun showLoginView(): PromiseInterface<Player> {
        mdebug("showLoginView " + ActivityUtil.getCurrentActivity().localClassName)
        // Same isBack rule as showLoginHistory, with no platform preselected.
        if (GameKitBridge.baseGameKit.currentPlayer != null && !GameKitBridge.baseGameKit.currentPlayer?.isExpired!!) {
            return GameKitFragmentLoginActivity.showLogin(ActivityUtil.getCurrentActivity(), null)
        }
        return GameKitFragmentLoginActivity.showLogin(ActivityUtil.getCurrentActivity(),
            null,
            isBack = false
        )

    }
    override fun showQuickLoginView(): PromiseInterface<Player> {
        return GameKitFragmentLoginActivity.quickLogin(ActivityUtil.getCurrentActivity())
    }
    /**
     * Always rejected on Android, so callers take their failure path.
     */
    override fun startGameCenterLogin(): PromiseInterface<Player> =
        Promise.rejectedPromise(Throwable("GameCenter login type is unavailable in Android"))


    /**
     * 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    /**
     * The companion must be named CREATOR for Android to find it when it rebuilds the object from
     * a parcel.
     */
    companion object CREATOR : Parcelable.Creator<BaseGameKitEngine> {
        override fun createFromParcel(parcel: Parcel): BaseGameKitEngine {
            return BaseGameKitEngine(parcel)
        }

        /**
         * Entries start as null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<BaseGameKitEngine?> {
            return arrayOfNulls(size)
        }
    }
}
