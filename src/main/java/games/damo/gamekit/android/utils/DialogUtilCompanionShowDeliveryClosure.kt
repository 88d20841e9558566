/*
 * Shows an order-status error dialog with retry and cancel, where retry resolves p and cancel
 * rejects it. DialogUtil.deliveryBuilder works as a single-instance guard: while it is non-null,
 * further calls reject at once without showing anything. Each button clears it before dismissing,
 * so a later call can show the dialog again. Strings come from the language-adjusted context,
 * while the builder uses the passed activity.
 */
package games.damo.gamekit.android.utils

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.velvanor.sdk.R
import games.damo.gamekit.utils.Promise
import kotlinx.coroutines.CoroutineScope

// 订单状态异常，可重试或取消
internal class DialogUtilCompanionShowDeliveryClosure(
    private val activity: Activity,
    private val p: Promise<Unit>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (DialogUtil.deliveryBuilder == null) {
            val context =
                LanguageUtil.attachBaseContext(ActivityUtil.getCurrentActivity().baseContext)
            // Stored before show so that a concurrent call sees the guard as taken.
            DialogUtil.deliveryBuilder = AlertDialog.Builder(activity)
            DialogUtil.deliveryBuilder!!.setMessage(context.getString(R.string.gamekit_order_status_error))
                .setPositiveButton(
                    context.getString(R.string.gamekit_try_again),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            DialogUtil.deliveryBuilder = null
                            di.dismiss()
                            p.resolve(Unit)
                        }
                    }
                ).setNegativeButton(
                    context.getString(R.string.gamekit_cancel),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            DialogUtil.deliveryBuilder = null
                            di.dismiss()
                            p.reject(Throwable())
                        }
                    }
                ).setCancelable(false)
            // With cancelable and touch-outside both off, only the two buttons close the dialog,
            // so they are the only places that clear deliveryBuilder.
            DialogUtil.deliveryBuilder!!.show().setCanceledOnTouchOutside(false)
        } else {
            // A dialog is already up: the caller gets the same bare Throwable rejection as a
            // cancel.
            p.reject(Throwable())
        }
    }
}
