/*
 * Asks the player to confirm exit with a single OK button, then ends the process. After a 500 ms
 * delay it either builds and shows a non-cancelable dialog or, if DialogUtil.exitBuilder already
 * exists, only replaces that builder's message. Pressing OK clears the builder, resolves p and
 * then calls exitProcess(0).
 */
package games.damo.gamekit.android.utils

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.velvanor.sdk.R
import games.damo.gamekit.utils.Promise
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.system.exitProcess

// 退出确认
internal class DialogUtilCompanionShowExitClosure(
    private val message: String,
    private val p: Promise<Unit>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(500)
        if (DialogUtil.exitBuilder == null) {
            val context =
                LanguageUtil.attachBaseContext(ActivityUtil.getCurrentActivity().baseContext)
            DialogUtil.exitBuilder = AlertDialog.Builder(ActivityUtil.getCurrentActivity())
            DialogUtil.exitBuilder!!.setMessage(message)
                .setPositiveButton(
                    context.getString(R.string.gamekit_ok),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            DialogUtil.exitBuilder = null
                            di.dismiss()
                            p.resolve(Unit)
                            // p is resolved before the process ends, and nothing after exitProcess
                            // runs.
                            exitProcess(0)
                        }
                    }
                ).setCancelable(false)
            DialogUtil.exitBuilder!!.show().setCanceledOnTouchOutside(false)
        } else {
            // Only the stored builder's message changes; p is not settled on this call.
            DialogUtil.exitBuilder!!.setMessage(message)
        }
    }
}
