package games.damo.gamekit.android.activity

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Prevent back button from dismissing the dialog when loading
 */
object GameKitBaseActivityShowLoadingOverlayBackKeyBlocker : DialogInterface.OnKeyListener {
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            false
        }
    }
}
