/*
 * Click listener that closes the connect-notice dialog and rejects DialogUtil's stored promise
 * with "User cancel".
 */
package games.damo.gamekit.android.utils

import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogUtilCompanionShowConnectNoticeCloseClick(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        DialogUtil.connectNoticePromise!!.reject(Throwable("User cancel"))
    }
}
