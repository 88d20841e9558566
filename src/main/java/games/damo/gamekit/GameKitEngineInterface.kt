package games.damo.gamekit

import games.damo.gamekit.entities.LoginHistory
import games.damo.gamekit.entities.Player
import games.damo.gamekit.http.RestfulHttpEngine
import games.damo.gamekit.payment.PaymentHandlerInterface
import games.damo.gamekit.storage.MutableKVStorage
import games.damo.gamekit.storage.ReadonlyKVStorage
import games.damo.gamekit.utils.PromiseInterface
import games.damo.gamekit.utils.TimerEngine
import games.damo.gamekit.utils.ToolFunctionInterface

/**
 * What the platform (the Android part) supplies to the core: storages, HTTP, timer, tools, payment, analytics and every
 * screen or prompt the core asks for.
 */
interface GameKitEngineInterface {
    val eventLogStorage: MutableKVStorage
    val packageSettings: ReadonlyKVStorage
    val persistentStorage: MutableKVStorage
    val sessionStorage: MutableKVStorage
    val paymentOrderStorage: MutableKVStorage
    val paymentHandler: PaymentHandlerInterface
    val toolFunctions: ToolFunctionInterface
    val httpEngine: RestfulHttpEngine
    val timer: TimerEngine
    val isEnterBack: Boolean

    fun firebaseLogEvent(name: String, params: Map<String, Any?>?)
    fun facebookLogEvent(name: String, params: Map<String, Any?>?)
    fun appsFlyerLogEvent(name: String, params: Map<String, Any?>?)

    fun showLoginView(): PromiseInterface<Player>
    fun showQuickLoginView(): PromiseInterface<Player>
    fun showLoginHistory(loginHistories: Array<LoginHistory>): PromiseInterface<Player>
    fun promptAutoLogin(loginHistory: LoginHistory): PromiseInterface<Player>
    fun startGameCenterLogin(): PromiseInterface<Player>

    fun promptNetworkError()
    fun promptIPBlock(expToken: String): PromiseInterface<Unit>
    fun promptPlayerBlock(expToken: String): PromiseInterface<Unit>
    fun promptDeviceBlock(expToken: String): PromiseInterface<Unit>
    fun promptPlayerTokenExpired(): PromiseInterface<Unit>
    fun promptVerifyRealName(reason: Throwable): PromiseInterface<Unit>
    fun promptAntiAddiction(reason: Throwable): PromiseInterface<Unit>
    fun promptIDFA(): PromiseInterface<Unit>
    fun showConfirmAgreementView(): PromiseInterface<Unit>
    fun showConnectNoticeView(): PromiseInterface<Unit>
}
