/*
 * Shows a non-cancelable anti-addiction message with one OK button after 500 ms, or stores a new
 * message if a builder is already kept. Pressing OK dismisses the dialog, clears
 * DialogUtil.verifyBuilder, then resolves and clears DialogUtil.verifyPromise, which must be
 * non-null at that point.
 */
package games.damo.gamekit.android.utils

import androidx.appcompat.app.AlertDialog
import com.velvanor.sdk.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 显示防沉迷框
 * @param message String 提示信息
 */
internal class DialogUtilCompanionShowVerifyDialogClosure(
    private val message: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(500L)
        if (DialogUtil.verifyBuilder == null) {
            // The button label is read through a language-wrapped base context, while the builder
            // itself uses the activity.
            val i18nContext =
                LanguageUtil.attachBaseContext(ActivityUtil.getCurrentActivity().baseContext)
            DialogUtil.verifyBuilder = AlertDialog.Builder(ActivityUtil.getCurrentActivity()).apply {
                setMessage(message).setPositiveButton(i18nContext.getString(R.string.gamekit_ok)) { dialog, _ ->
                    dialog.dismiss()
                    DialogUtil.verifyBuilder = null
                    DialogUtil.verifyPromise!!.resolve(Unit)
                    DialogUtil.verifyPromise = null
                }.setCancelable(false)
            }
            // The kept builder marks a pending dialog until OK clears it.
            val alertDialog = DialogUtil.verifyBuilder!!.show()
            alertDialog.setCanceledOnTouchOutside(false)
        } else {
            DialogUtil.verifyBuilder!!.setMessage(message)
        }
    }
}
