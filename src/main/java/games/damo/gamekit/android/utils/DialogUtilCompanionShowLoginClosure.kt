/*
 * Tells the player their login has expired, offering to log in now or cancel.
 * DialogUtil.loginBuilder guards against a second dialog: while it is set, a new call rejects p
 * without showing anything. Log in now clears the guard, dismisses the dialog, exits the SDK
 * activity and resolves p. Cancel clears the guard and rejects p.
 */
package games.damo.gamekit.android.utils

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.velvanor.sdk.R
import games.damo.gamekit.utils.Promise
import kotlinx.coroutines.CoroutineScope

// 玩家登录过期
internal class DialogUtilCompanionShowLoginClosure(
    private val activity: Activity,
    private val p: Promise<Unit>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (DialogUtil.loginBuilder == null) {
            val context =
                LanguageUtil.attachBaseContext(ActivityUtil.getCurrentActivity().baseContext)
            DialogUtil.loginBuilder = AlertDialog.Builder(activity)
            DialogUtil.loginBuilder!!.setMessage(context.getString(R.string.gamekit_prompt_playertoken_invalid))
                .setPositiveButton(
                    R.string.gamekit_login_now,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            DialogUtil.loginBuilder = null
                            di.dismiss()
                            // The SDK activity is exited before resolve, so whatever p triggers
                            // runs after that exit call.
                            GameKitBridge.exitSdkActivity()
                            p.resolve(Unit)
                        }
                    }
                ).setNegativeButton(
                    context.getString(R.string.gamekit_cancel),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            DialogUtil.loginBuilder = null
                            di.dismiss()
                            p.reject(Throwable())
                        }
                    }
                ).setCancelable(false)
            DialogUtil.loginBuilder!!.show().setCanceledOnTouchOutside(false)
        } else {
            // Another login dialog is pending, so this request fails at once with a bare
            // Throwable.
            p.reject(Throwable())
        }
    }
}
