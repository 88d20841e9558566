/*
 * Resolves the pending real-name promise, then clears it. Both arguments are ignored, and a null
 * promise throws.
 */
package games.damo.gamekit.android.utils

import games.damo.gamekit.utils.Rejectable

//实名认证窗口点击完成
internal object DialogUtilCompanionShowRealNameVerifyConfirmed : (Rejectable, Unit?) -> Unit {
    override fun invoke(receiver: Rejectable, it: Unit?) {
        DialogUtil.realNamePromise!!.resolve(Unit)
        DialogUtil.realNamePromise = null
    }
}
