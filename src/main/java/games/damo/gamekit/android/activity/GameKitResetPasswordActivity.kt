/*
 * Shows a change-password screen, picking one of two layouts from remote config, and sends the
 * change to the account backend. `submit` checks the three fields in a fixed order and stops at
 * the first failure with a toast. Only when every check passes does it call `request`, which reads
 * the old and new fields again and calls `changePassword`. On success it toasts and closes the
 * screen, and on failure it shows a message chosen from the failure reason.
 */
package games.damo.gamekit.android.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.bumptech.glide.Glide
import com.velvanor.sdk.R
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.ResizableImageView
import games.damo.gamekit.reasons.CredentialMismatchReason
import games.damo.gamekit.utils.DataValidUtil

public class GameKitResetPasswordActivity: GameKitBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // In game style the background image is loaded from a URL into the custom layout, so this
        // must follow `setContentView`, or `findViewById` finds no view.
        if (GameKitBridge.remoteConfig.isGameStyle) {
            this.setContentView(R.layout.gamekit_resetpassword_custom)
            Glide.with(this)
                    .load(GameKitBridge.remoteConfig.gameStyleBackgroundURL)
                    .into(findViewById<ResizableImageView>(R.id.custom_bg))
        } else {
            this.setContentView(R.layout.gamekit_resetpassword_default)
        }

        val title = getString(R.string.gamekit_change_password)
        this.initializeToolBar(title, null, R.drawable.gamekit_common_head_back_new_black)
    }

    /**
     * Takes a View to fit a click-handler signature, but the view itself is never used.
     */
    fun submit(view: View) {
        val oldPassword = findViewById<AppCompatEditText>(R.id.gamekit_old_password)
        if (TextUtils.isEmpty(oldPassword.text.toString())) {
            games.damo.gamekit.android.utils.ToastUtil.showL(R.string.gamekit_oldpassword_empty)
            return
        }
        val newPassword = findViewById<AppCompatEditText>(R.id.gamekit_new_password)
        // The allowed length is 6 to 20 characters inclusive, so 5 characters are rejected and 20
        // are accepted.
        if (newPassword.text.toString().length < 6 || newPassword.text.toString().length > 20) {
            games.damo.gamekit.android.utils.ToastUtil.showL(R.string.gamekit_password_error_detail_length)
            return
        }
        if (TextUtils.isEmpty(newPassword.text.toString())) {
            games.damo.gamekit.android.utils.ToastUtil.showL(R.string.gamekit_newpassword_empty)
            return
        }
        val verifyPassword = findViewById<AppCompatEditText>(R.id.gamekit_verify_password)
        if (TextUtils.isEmpty(verifyPassword.text.toString())) {
            games.damo.gamekit.android.utils.ToastUtil.showL(R.string.gamekit_password_confirm)
            return
        }
        // This compares the raw text without trimming, so "abc123" and "abc123 " count as a
        // mismatch.
        if (newPassword.text.toString() != verifyPassword.text.toString()) {
            games.damo.gamekit.android.utils.ToastUtil.showL(R.string.gamekit_password_match_failed)
            return
        }
        // Beyond the `DataValidUtil` rules, any space anywhere in the new password is rejected.
        if (!DataValidUtil.checkPasswordValid(newPassword.text.toString()) || newPassword.text.toString().contains(" ")){
            games.damo.gamekit.android.utils.ToastUtil.showL(R.string.gamekit_password_format_error)
            return
        }
        if (newPassword.text.toString().trim() == verifyPassword.text.toString().trim()) {
            request()
        }
    }

    private fun request() {
        val oldPassword = findViewById<AppCompatEditText>(R.id.gamekit_old_password)
        val newPassword = findViewById<AppCompatEditText>(R.id.gamekit_new_password)
        // Both values are trimmed before sending, so spaces around the old password are dropped.
        val promise = GameKitBridge.baseGameKit.changePassword(oldPassword.text.toString().trim(), newPassword.text.toString().trim())
        promise.then {
            games.damo.gamekit.android.utils.ToastUtil.showL(R.string.gamekit_change_success)
            this@GameKitResetPasswordActivity.finish()
        }
        promise.otherwise {
            // A `CredentialMismatchReason` is shown as a wrong old password, and any other reason
            // with a null message shows no toast.
            if (it is CredentialMismatchReason) {
                games.damo.gamekit.android.utils.ToastUtil.showL(R.string.gamekit_incorrect_oldpassword)
            } else it.message?.let { message -> games.damo.gamekit.android.utils.ToastUtil.showL(message) }
        }
        promise.eventually { }
    }


}
