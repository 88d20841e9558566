/*
 * Shows a real-name verification dialog after a short wait, or updates the one already on screen,
 * and settles DialogUtil.realNamePromise when the user finishes or closes it. A null
 * DialogUtil.realNameBuilder is the cue to build a new dialog. The builder and the inflated view
 * are kept on DialogUtil so a later call can reuse them. Submitting checks the inputs locally,
 * then calls authenticationRealName. Success either resolves the promise or hands off to the exit
 * or verify dialog. Closing rejects the promise, which must be non-null then because it is
 * dereferenced with !!.
 */
package games.damo.gamekit.android.utils

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.bumptech.glide.Glide
import com.velvanor.sdk.R
import com.google.android.material.textfield.TextInputEditText
import games.damo.gamekit.android.view.IconFontTextView
import games.damo.gamekit.entities.RestrictionRuleType
import games.damo.gamekit.reasons.ReRealNameVerificationReason
import games.damo.gamekit.utils.DataValidUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 显示包含实名认证框
 * @param message String 提示信息
 * @param enableClose 是否显示关闭按钮
 */
internal class DialogUtilCompanionShowRealNameClosure(
    private val message: String,
    private val enableClose: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(500L)
        //判断是否已弹出实名框
        if (DialogUtil.realNameBuilder == null) {
            // realNameBuilder is cleared only on successful authentication or on close, so a
            // failed submit leaves it set and later calls take the update branch.
            val activity = ActivityUtil.getCurrentActivity()
            // Inflated with no parent, so the view is attached only through setView below.
            DialogUtil.realNameView = LayoutInflater.from(activity).inflate(R.layout.gamekit_realname, null, false)
            DialogUtil.realNameBuilder = AlertDialog.Builder(activity).apply {
                setCancelable(false)
            }
            val alertDialog = DialogUtil.realNameBuilder!!.create()
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            // Zero spacing on all sides, together with the transparent window background, leaves
            // only the layout's own drawing visible.
            alertDialog.setView(DialogUtil.realNameView, 0, 0, 0, 0)
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
            ThemeUtil.refreshAllView(DialogUtil.realNameView!!)
            DialogUtil.realNameView!!.findViewById<TextView>(R.id.realname_content).text = message
            val logoImage = DialogUtil.realNameView!!.findViewById<ImageView>(R.id.logoImage)
            // Glide ties the image request to the activity's lifecycle.
            Glide.with(activity).load(GameKitBridge.remoteConfig.loginPageLogo).into(logoImage)
            //填写姓名的输入框
            val etRealName = DialogUtil.realNameView!!.findViewById<TextInputEditText>(R.id.input_realname_name)
            // Leaving an empty field marks it with the error background; any other focus change
            // restores the normal one, for example when the field is focused again.
            etRealName.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && etRealName.text.toString().isEmpty()) {
                    etRealName.setBackgroundResource(R.drawable.realname_edittext_error)
                } else {
                    etRealName.setBackgroundResource(R.drawable.realname_edittext_normal)
                }
            }
            //填写身份证号码的输入框
            val etID = DialogUtil.realNameView!!.findViewById<TextInputEditText>(R.id.input_realname_id)
            etID.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && etID.text.toString().isEmpty()) {
                    etID.setBackgroundResource(R.drawable.realname_edittext_error)
                } else {
                    etID.setBackgroundResource(R.drawable.realname_edittext_normal)
                }
            }
            DialogUtil.realNameView!!.findViewById<AppCompatButton>(R.id.gamekit_submit).setOnClickListener {
                // The ID is checked first and the name is checked only if the ID passes; either
                // failure shows a toast and makes no network call.
                if (!DataValidUtil.checkIdCardValid(etID.text.toString()) || !DataValidUtil.checkNameOfIdCardValid(
                        etRealName.text.toString()
                    )
                ) {
                    ToastUtil.showL("请输入正确的实名认证信息")
                    return@setOnClickListener
                }
                val authPromise = GameKitBridge.baseGameKit.authenticationRealName(
                    realName = etRealName.text.toString(), socialNumber = etID.text.toString()
                )
                // The dialog closes and the builder resets before any follow-up dialog, so the
                // next call builds a fresh view.
                authPromise.then { anti ->
                    alertDialog.dismiss()
                    DialogUtil.realNameBuilder = null
                    // showAnti is true when the anti-addiction config has a rule for the returned
                    // age; remoteGameConfig must already be loaded.
                    val showAnti = GameKitBridge.baseGameKit.remoteGameConfig!!.antiAddictionConfig.getIdentifiedUserRuleByAge(anti.age)!=null
                    val antiMsg =
                        if (showAnti) "根据国家政策规定，您的账号已被纳入防沉迷体系，请合理安排游戏时间。" else ""
                    if (antiMsg.isNotEmpty()) {
                        // A forbidden time slot or no remaining time (leftActiveTimeDuration 0 or
                        // below) ends in the exit dialog, and realNamePromise is left unresolved
                        // on this path.
                        if (anti.restrictionRuleType == RestrictionRuleType.FORBIDDEN_GAME_TIME || anti.leftActiveTimeDuration <= 0) {
                            return@then DialogUtil.showExit("根据国家政策规定，您的账号已被纳入防沉迷体系，您的游戏时长已达上限或当前时段禁止登录游戏。")
                        }
                        DialogUtil.showVerifyDialog(antiMsg).then(DialogUtilCompanionShowRealNameVerifyConfirmed)
                    } else {
                        ToastUtil.showL("实名认证成功")
                        // Resolved and cleared together, so the same promise cannot be settled
                        // twice.
                        DialogUtil.realNamePromise!!.resolve(Unit)
                        DialogUtil.realNamePromise = null
                    }
                }
                // On failure the dialog stays open so the user can correct the input and submit
                // again.
                authPromise.otherwise { reason ->
                    if (reason is ReRealNameVerificationReason) {
                        ToastUtil.showL("身份证号已被认证")
                    } else {
                        ToastUtil.showL("身份验证失败，请重试")
                    }
                }
            }
            val closeTV = DialogUtil.realNameView!!.findViewById<IconFontTextView>(R.id.realname_close)
            closeTV.visibility = if (enableClose) View.VISIBLE else View.GONE
            closeTV.setOnClickListener {
                alertDialog.dismiss()
                DialogUtil.realNameBuilder = null
                DialogUtil.realNamePromise!!.reject(Throwable("user cancel"))
                DialogUtil.realNamePromise = null
            }
        } else {
            // Only the message and close-button visibility change here; the listeners from the
            // first build stay in place.
            DialogUtil.realNameView!!.findViewById<TextView>(R.id.realname_content).text = message
            val closeTV = DialogUtil.realNameView!!.findViewById<IconFontTextView>(R.id.realname_close)
            closeTV.visibility = if (enableClose) View.VISIBLE else View.GONE
        }
    }
}
