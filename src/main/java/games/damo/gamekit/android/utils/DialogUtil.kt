/*
 * Shows the SDK's modal dialogs on the main thread and gives each caller a promise that the
 * dialog's buttons later resolve or reject. Each public method creates or replaces a promise,
 * launches a coroutine on Dispatchers.Main in GlobalScope, and returns the promise at once, so the
 * caller never waits on the UI. Some promises are kept in companion fields so that click listeners
 * in other classes, such as the connect-notice close handler, can settle them after the dialog is
 * built. A dialog need not exist when its method returns; the inline ones appear only after a 500
 * ms delay.
 */
package games.damo.gamekit.android.utils

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.velvanor.sdk.R
import games.damo.gamekit.android.activity.GameKitWebActivity
import games.damo.gamekit.android.view.PolicyTextView
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class DialogUtil {
    companion object {
        internal var loginBuilder: AlertDialog.Builder? = null
        internal var realNameBuilder: AlertDialog.Builder? = null
        internal var exitBuilder: AlertDialog.Builder? = null
        internal var deliveryBuilder: AlertDialog.Builder? = null
        internal var verifyBuilder: AlertDialog.Builder? = null

        /**
         * Holds only the latest real-name request, because showRealName replaces it on every call,
         * so anything that settles it later acts on the newest caller.
         */
        internal var realNamePromise: Promise<Unit>? = null
        internal var realNameView: View? = null

        internal var verifyPromise: Promise<Unit?>? = null

        /**
         * Rejected by DialogUtilCompanionShowConnectNoticeCloseClick when the close view is
         * tapped, and replaced on each showConnectNotice call.
         */
        internal var connectNoticePromise: Promise<Unit>? = null


        /**
         * The button handlers read this field when they are clicked rather than capturing it, so
         * they settle whichever promise is stored at that moment.
         */
        var confirmAgreementPromise: Promise<Unit>? = null


        /**
         * Returns a fresh promise immediately; DialogUtilCompanionShowLoginClosure runs on the
         * main thread and receives both the activity and this promise.
         */
        fun showLogin(activity: Activity): PromiseInterface<Unit> {
            val promises = Promise<Unit>()

            GlobalScope.launch(Dispatchers.Main, block = DialogUtilCompanionShowLoginClosure(activity, promises))

            return promises
        }

        /**
         * positiveMessage is a string resource id, and 0 means none. For example, showBlocked(url,
         * msg, null, null) with supportAllowed false gives a dialog with only a close button, so
         * its promise can only be rejected.
         */
        fun showBlocked(
            url: String,
            message: Int,
            onPositiveClick: (() -> Unit)?,
            onNegativeClick: (() -> Unit)?,
            isExit: Boolean = false,
            positiveMessage: Int = 0
        ): PromiseInterface<Unit> {
            val promise = Promise<Unit>()
            GlobalScope.launch(Dispatchers.Main) {
                // The current activity is read after this pause, so the dialog attaches to
                // whichever activity is in front once it ends.
                delay(500)

                // Button labels come from the language-adjusted context, while the builder itself
                // uses the current activity.
                val context = LanguageUtil.attachBaseContext(ActivityUtil.getCurrentActivity().baseContext)
                val builder = AlertDialog.Builder(ActivityUtil.getCurrentActivity())
                builder
                    .setMessage(message)
                    .setNegativeButton(
                        context.getString(R.string.gamekit_close)
                    ) { dialog, _ ->
                        dialog.dismiss()
                        // Rejected with a Throwable that has no message, so callers learn only
                        // that the dialog was closed.
                        promise.reject(Throwable())
                        onNegativeClick?.run {
                            invoke()
                        }
                    }
                    .setCancelable(false)

                if (positiveMessage != 0) {
                    builder.setPositiveButton(positiveMessage) { dialog, _ ->
                        dialog.dismiss()
                        promise.resolve(Unit)
                        // Resolves first, then opens url in GameKitWebActivity with the isExit
                        // flag, and only then runs the caller's callback.
                        GameKitWebActivity.startSelf(ActivityUtil.getCurrentActivity(), url, isExit)
                        onPositiveClick?.run {
                            invoke()
                        }
                    }
                } else {
                    // Without a custom positive text the service button is only offered when support is allowed
                    if (GameKitBridge.remoteConfig.supportAllowed) {
                        builder.setPositiveButton(context.getString(R.string.gamekit_contact_service)) { dialog, _ ->
                            dialog.dismiss()
                            promise.resolve(Unit)
                            GameKitWebActivity.startSelf(ActivityUtil.getCurrentActivity(), url, isExit)
                            onPositiveClick?.run {
                                invoke()
                            }
                        }
                    }
                }

                // Combined with setCancelable(false), neither the back key nor an outside tap can
                // dismiss it, so one of the buttons must settle the promise.
                builder.show()
                    .setCanceledOnTouchOutside(false)
            }

            return promise
        }

        /**
         * Same pattern as showLogin, but the closure receives the message and the returned
         * promise.
         */
        fun showExit(message: String): PromiseInterface<Unit> {
            val promise = Promise<Unit>()

            GlobalScope.launch(Dispatchers.Main, block = DialogUtilCompanionShowExitClosure(message, promise))

            return promise
        }

        /**
         * An earlier pending promise is rejected with "user cancel"; settled ones are left
         * untouched. The new promise lives in realNamePromise instead of being passed to the
         * closure.
         */
        fun showRealName(message: String, enableClose: Boolean = true): PromiseInterface<Unit> {
            // A still pending earlier request is cancelled before a new one starts
            if (realNamePromise != null && realNamePromise!!.state == PromiseInterface.PromiseState.PENDING) {
                realNamePromise!!.reject(Throwable("user cancel"))
            }

            realNamePromise = Promise()

            GlobalScope.launch(Dispatchers.Main, block = DialogUtilCompanionShowRealNameClosure(message, enableClose))

            return realNamePromise!!
        }

        /**
         * Unlike showRealName, a still pending earlier promise is resolved rather than rejected,
         * so the older caller sees success.
         */
        fun showVerifyDialog(message: String): PromiseInterface<Unit?> {
            // A still pending earlier request is completed before a new one starts
            if (verifyPromise != null && verifyPromise!!.state == PromiseInterface.PromiseState.PENDING) {
                verifyPromise!!.resolve(Unit)
            }

            verifyPromise = Promise()

            GlobalScope.launch(Dispatchers.Main, block = DialogUtilCompanionShowVerifyDialogClosure(message))

            return verifyPromise!!
        }

        /**
         * Overwrites connectNoticePromise without settling a pending one, which then stays
         * pending.
         */
        fun showConnectNotice(): PromiseInterface<Unit> {
            connectNoticePromise = Promise()

            GlobalScope.launch(Dispatchers.Main, block = DialogUtilCompanionShowConnectNoticeClosure())

            return connectNoticePromise!!
        }

        fun showConfirmAgreementDialog(): PromiseInterface<Unit> {
            confirmAgreementPromise = Promise()

            GlobalScope.launch(Dispatchers.Main) {
                delay(500)

                val context = LanguageUtil.attachBaseContext(ActivityUtil.getCurrentActivity().baseContext)
                val agreementConfirmDialogLayout = LayoutInflater.from(context).inflate(
                    R.layout.gamekit_confirm_agreement, null,
                    false
                )

                val policyTextView = agreementConfirmDialogLayout.findViewById<PolicyTextView>(R.id.policyTextView)
                val content = context.getString(R.string.gamekit_agreement_dialog_content_1)
                policyTextView.setContent(content)

                // Calls create() instead of show() so that the transparent window background and
                // the unpadded view are set before display.
                val confirmAgreementDialog = AlertDialog.Builder(ActivityUtil.getCurrentActivity()).create()
                confirmAgreementDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                confirmAgreementDialog.setView(agreementConfirmDialogLayout, 0, 0, 0, 0)
                confirmAgreementDialog.setCanceledOnTouchOutside(false)
                confirmAgreementDialog.show()

                ThemeUtil.refreshAllView(agreementConfirmDialogLayout)

                agreementConfirmDialogLayout.findViewById<AppCompatButton>(R.id.gamekit_confirm_agree)
                    .setOnClickListener {
                        // Privacy acceptance is reported before the promise resolves, both here
                        // and in the follow-up dialog.
                        GameKitBridge.baseGameKit.reportPrivacyAcceptance()
                        confirmAgreementDialog.dismiss()
                        confirmAgreementPromise!!.resolve(Unit)
                    }
                // Disagree does not settle the promise. It opens a second, non-cancelable dialog
                // in which the user either agrees after all or exits the app.
                agreementConfirmDialogLayout.findViewById<View>(R.id.gamekit_confirm_disagree).setOnClickListener {
                    confirmAgreementDialog.dismiss()
                    val builder = AlertDialog.Builder(ActivityUtil.getCurrentActivity())
                    val textView = PolicyTextView(context)
                    textView.setContent(context.getString(R.string.gamekit_agreement_dialog_content_2))

                    // Applies 16dp padding on the left, top and right, and none at the bottom.
                    builder.setView(
                        textView,
                        context.resources.getDimension(R.dimen.gamekit_dimen_16dp).toInt(),
                        context.resources.getDimension(R.dimen.gamekit_dimen_16dp).toInt(),
                        context.resources.getDimension(R.dimen.gamekit_dimen_16dp).toInt(),
                        0
                    )
                        .setPositiveButton(context.getString(R.string.gamekit_agree)) { dialog, _ ->
                            dialog.dismiss()
                            GameKitBridge.baseGameKit.reportPrivacyAcceptance()
                            confirmAgreementPromise!!.resolve(Unit)
                        }
                        .setNegativeButton(
                            context.getString(R.string.gamekit_exit)
                        ) { dialog, _ ->
                            dialog.dismiss()
                            // Rejects first because exitProcess(0) ends the process, so nothing
                            // after it runs.
                            confirmAgreementPromise!!.reject(Throwable("User reject"))
                            exitProcess(0)
                        }.setCancelable(false).show().setCanceledOnTouchOutside(false)
                }
            }
            // Returned before the dialog exists. If the method is called again in the meantime,
            // the first dialog's buttons settle the newer promise.
            return confirmAgreementPromise!!
        }

        /**
         * Same pattern as showLogin: the closure gets the activity and this promise.
         */
        fun showDelivery(activity: Activity): PromiseInterface<Unit> {
            val promise = Promise<Unit>()

            GlobalScope.launch(Dispatchers.Main, block = DialogUtilCompanionShowDeliveryClosure(activity, promise))

            return promise
        }

    }
}
