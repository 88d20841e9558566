package games.damo.gamekit.android.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/** Long toasts in the SDK language; may be called from any thread. */
object ToastUtil {
    fun showL(text: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(LanguageUtil.attachBaseContext(GameKitBridge.application), text, Toast.LENGTH_LONG).show()
        }
    }

    fun showL(@StringRes res: Int) {
        Handler(Looper.getMainLooper()).post {
            val context = LanguageUtil.attachBaseContext(GameKitBridge.application)
            Toast.makeText(context, context.getString(res), Toast.LENGTH_LONG).show()
        }
    }
}
