/*
 * Provides the Android user interface for a payment handler. Channel selection and web purchases
 * open activities that return promises, while store purchases return a promise the subclass keeps
 * in startPurchasePromise. Status types are mapped to long toasts, and retry or close dialogs
 * settle a caller's Promise<Unit> depending on which button is tapped. Every string, dialog and
 * activity goes through the current activity from ActivityUtil.
 */
package games.damo.gamekit.android.payment

import android.app.AlertDialog
import android.view.View
import android.widget.TextView

import com.velvanor.sdk.R

import games.damo.gamekit.android.activity.GameKitPaymentChannelActivity
import games.damo.gamekit.android.activity.GameKitWebActivity
import games.damo.gamekit.android.utils.ActivityUtil
import games.damo.gamekit.android.utils.DialogUtil
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.payment.PaymentHandlerInterface
import games.damo.gamekit.payment.entities.PayChannel
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentProcessToastType
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class GameKitBilling : PaymentHandlerInterface {

    /**
     * This is lateinit, so a subclass must assign it before startStorePurchase runs; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var startPurchasePromise: Promise<PayOrder>

    override fun showChannelListView(channelList: List<PayChannel>): PromiseInterface<PayChannel> {
        return GameKitPaymentChannelActivity.startSelf(ActivityUtil.getCurrentActivity(), channelList)
    }

    override fun startWebPurchase(url: String): PromiseInterface<Unit> {
        return GameKitWebActivity.startSelf(ActivityUtil.getCurrentActivity(), url, false, true, true)
    }

    override fun startStorePurchase(order: PayOrder): PromiseInterface<PayOrder> {
        // The order argument is not read here; callers get whatever promise the subclass last
        // stored.
        return startPurchasePromise
    }

    override fun promptToast(type: PaymentProcessToastType, order: PayOrder) {
        // Only the listed types show a toast; any other type falls to the empty else branch and
        // shows nothing. The older-order and consume-failure cases put the order id into the
        // message through replaceOrderText.
        when (type) {
            PaymentProcessToastType.PURCHASED_STATUS_PENDING ->
                ToastUtil.showL(R.string.gamekit_payment_notice8)
            PaymentProcessToastType.PURCHASED_STATUS_PENDING_OLD ->
                ToastUtil.showL(replaceOrderText(R.string.gamekit_order_error_100002, order.orderId))
            PaymentProcessToastType.ACKNOWLEDGED_FAILED_OLD ->
                ToastUtil.showL(replaceOrderText(R.string.gamekit_order_error_100003, order.orderId))
            PaymentProcessToastType.VERIFY_FAILED_OLD ->
                ToastUtil.showL(replaceOrderText(R.string.gamekit_order_error_100004, order.orderId))
            PaymentProcessToastType.VERIFY_FAILED ->
                ToastUtil.showL(R.string.gamekit_verification_failed)
            PaymentProcessToastType.CONSUME_FAILED_CONNECT_CUSTOMER ->
                ToastUtil.showL(replaceOrderText(R.string.gamekit_old_order_error_10007, order.orderId))
            PaymentProcessToastType.CONSUME_SUCCESS_CONTINUE ->
                ToastUtil.showL(R.string.gamekit_detail_uncomplete_order)
            else -> {
            }
        }
    }

    /**
     * 验证失败弹窗
     */
    fun verifyOrder(promise: Promise<Unit>) {
        // Each button dismisses the dialog before settling the promise. Retry resolves it and
        // close rejects it with "User cancel", so the caller can tell the two choices apart.
        showDialog({
            it.dismiss()
            promise.resolve(Unit)
        }, {
            it.dismiss()
            promise.reject(Throwable("User cancel"))
        }, R.string.gamekit_try_again, R.string.gamekit_close, R.string.gamekit_verification_failed)
    }

    /**
     * 检查发货失败
     */
    fun checkDelivery(promise: Promise<Unit>) {
        showDialog({
            it.dismiss()
            promise.resolve(Unit)
        }, {
            it.dismiss()
            promise.reject(Throwable("User cancel"))
        }, R.string.gamekit_try_again, R.string.gamekit_close, R.string.gamekit_order_status_error)

    }

    /**
     * Passing 0 as closeText hides the cancel button and never attaches its listener, so only the
     * OK path runs and the promise can only be resolved.
     */
    fun pendingNotice(promise: Promise<Unit>) {
        showDialog({
            it.dismiss()
            promise.resolve(Unit)
        }, {
            it.dismiss()
            promise.reject(Throwable("User cancel"))
        }, R.string.gamekit_ok, 0, R.string.gamekit_payment_notice8)
    }

    private fun showDialog(
        retryClick: (AlertDialog) -> Unit,
        closeClick: (AlertDialog) -> Unit,
        retryText: Int = R.string.gamekit_try_again,
        closeText: Int = R.string.gamekit_close,
        contentText: Int = R.string.gamekit_verification_failed
    ) {
        mdebug("GameKitBilling showDialog ${ActivityUtil.getCurrentActivity()}")
        // Building the dialog on the main dispatcher lets callers use these methods from any
        // thread. The method returns before the dialog appears.
        GlobalScope.launch(Dispatchers.Main) {
            val noticeDialog = AlertDialog.Builder(ActivityUtil.getCurrentActivity()).create()
            // setContentView runs after show(), and the findViewById calls below look up views
            // from that custom layout.
            noticeDialog.show()
            noticeDialog.setContentView(R.layout.gamekit_common_dialog_notitle)
            noticeDialog.setCanceledOnTouchOutside(false)
            // The dialog cannot be closed by back or an outside touch, so it closes only through
            // the button callbacks, which must dismiss it themselves.
            noticeDialog.setCancelable(false)

            val sureView = noticeDialog.findViewById<TextView>(R.id.gamekit_common_dialog_notitle_sure)
            sureView.text = ActivityUtil.getCurrentActivity().getString(retryText)
            sureView.setOnClickListener { retryClick(noticeDialog) }

            val cancelView = noticeDialog.findViewById<TextView>(R.id.gamekit_common_dialog_notitle_cancel)
            // Zero stands for no close label. The button is hidden and gets no click listener.
            if (closeText == 0) {
                cancelView.visibility = View.GONE
            } else {
                cancelView.visibility = View.VISIBLE
                cancelView.text = ActivityUtil.getCurrentActivity().getString(closeText)
                cancelView.setOnClickListener { closeClick(noticeDialog) }
            }

            val contentView = noticeDialog.findViewById<TextView>(R.id.gamekit_common_dialog_notitle_content)
            contentView.text = ActivityUtil.getCurrentActivity().getString(contentText)
        }
    }

    /**
     * 防沉迷弹窗
     */
    fun showAntiAddictionDialog(id: Int, promise: Promise<Unit>) {
        // The caller's promise is resolved once the verify dialog's promise resolves; nothing here
        // rejects it.
        DialogUtil.showVerifyDialog(ActivityUtil.getCurrentActivity().getString(id)).then {
            promise.resolve(Unit)
        }
    }

    /**
     * Same as the overload above, but it shows a ready-made string instead of looking up a
     * resource id.
     */
    fun showAntiAddictionDialog(content: String, promise: Promise<Unit>) {
        DialogUtil.showVerifyDialog(content).then {
            promise.resolve(Unit)
        }
    }

    private fun replaceOrderText(textId: Int, orderText: String): String {
        val text = ActivityUtil.getCurrentActivity().getString(textId)
        // Every "XXXX" is replaced, so "Order XXXX failed" with orderId "A1" becomes "Order A1
        // failed". Text without the placeholder is returned unchanged, without the id.
        return if (text.contains("XXXX")) {
            text.replace("XXXX", orderText)
        } else {
            text
        }
    }
}
