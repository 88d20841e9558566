/*
 * Shows a custom-layout dialog telling the player their account is not linked yet, and settles
 * DialogUtil.connectNoticePromise according to the button pressed. The layout is inflated with the
 * language-adjusted context, while the dialog itself is built on the current activity. Continue
 * rejects the promise. Immediate association opens the binding screen for every platform and
 * resolves or rejects on its outcome. The close button's handling is delegated to
 * DialogUtilCompanionShowConnectNoticeCloseClick.
 */
package games.damo.gamekit.android.utils

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.velvanor.sdk.R
import games.damo.gamekit.android.activity.GameKitFragmentBindActivity
import games.damo.gamekit.entities.ConnectPlatform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 账号未关联通知窗口
 */
internal class DialogUtilCompanionShowConnectNoticeClosure : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends 500 ms before reading the current activity, so the dialog attaches to whichever
        // activity is current after the pause.
        delay(500)
        // A null parent with attach false leaves the view detached until setView adds it to the
        // dialog.
        val view = LayoutInflater.from(
            LanguageUtil.attachBaseContext(
                ActivityUtil.getCurrentActivity().baseContext
            )
        ).inflate(R.layout.gamekit_bind_dialog_notice, null, false)
        val dialog = AlertDialog.Builder(ActivityUtil.getCurrentActivity()).setCancelable(false).create()
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setView(view, 0, 0, 0, 0)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        ThemeUtil.refreshAllView(view)
        // The ?.also skips the logo load when the layout has no logoImage view.
        view.findViewById<ImageView>(R.id.logoImage)?.also {
            Glide.with(ActivityUtil.getCurrentActivity()).load(GameKitBridge.remoteConfig.loginPageLogo).into(it)
        }
        val back = view.findViewById<View>(R.id.gamekit_back)
        back.visibility = View.GONE
        view.findViewById<View>(R.id.gamekit_close).setOnClickListener(
            DialogUtilCompanionShowConnectNoticeCloseClick(dialog)
        )
        // 点击继续游戏按钮
        view.findViewById<AppCompatTextView>(R.id.gamekit_continue).setOnClickListener {
            dialog.dismiss()
            // The !! throws if connectNoticePromise was not set before the button is pressed.
            DialogUtil.connectNoticePromise!!.reject(Throwable("User selected continue"))
        }
        // 点击即时关联按钮
        view.findViewById<View>(R.id.gamekit_immediate_association).setOnClickListener {
            dialog.dismiss()
            // The dialog is already dismissed here, so the bind result alone decides how the
            // promise settles.
            GameKitFragmentBindActivity.bind(ActivityUtil.getCurrentActivity(), ConnectPlatform.ALL)
                .then { DialogUtil.connectNoticePromise!!.resolve(Unit) }
                .otherwise { DialogUtil.connectNoticePromise!!.reject(Throwable("Connect fail")) }
        }
    }
}
