/*
 * Binds an email to the player: it reads an email and a verification code, checks both through the
 * host bind activity, and connects through the shared game kit with those credentials. If the
 * connect succeeds, the player is either resolved into the bind activity's shared promise right
 * away, or sent to the set-password screen first and resolved when that screen returns. The host
 * must be a GameKitFragmentBindActivity, stored in onCreate before any view callback runs.
 */
package games.damo.gamekit.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import com.velvanor.sdk.R
import com.google.android.material.textfield.TextInputEditText
import games.damo.gamekit.BaseGameKit
import games.damo.gamekit.android.DamoGameKit
import games.damo.gamekit.android.activity.GameKitFragmentBindActivity
import games.damo.gamekit.android.activity.GameKitSetPasswordActivity
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.LoginView
import games.damo.gamekit.android.view.VerificationCodeView
import games.damo.gamekit.entities.EmailCodeCredentials
import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.PlatformCredentials
import games.damo.gamekit.events.PlayerConnectedEvent
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.reasons.PlayerAlreadyExistReason
import games.damo.gamekit.reasons.VerificationCodeInvalidReason

class GameKitBindEmailFragment : GameKitBaseFragment() {
    private lateinit var gameKitFragmentBindActivity: GameKitFragmentBindActivity

    // Returns from the set-password screen: resolve with the current player and close
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        val player = GameKitBridge.baseGameKit.currentPlayer
        // The result code and data are ignored. The promise resolves only when the kit holds a
        // current player, but the bind activity finishes either way.
        if (player != null) {
            GameKitFragmentBindActivity.activityPromise.resolve(player)
        }

        gameKitFragmentBindActivity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This unchecked cast throws if another activity hosts the fragment. submit, bindHandler
        // and the launcher callback all depend on this field.
        gameKitFragmentBindActivity = lifecycleActivity as GameKitFragmentBindActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.gamekit_bind_fragment_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val verificationCodeView =
            requireView().findViewById<VerificationCodeView>(R.id.gamekit_verificationcode)
        val inputEmail = requireView().findViewById<TextInputEditText>(R.id.gamekit_input_email)
        verificationCodeView.setEmailView(inputEmail)
        val submit = requireView().findViewById<AppCompatButton>(R.id.gamekit_submit)

        submit.setOnClickListener {
            submit()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    private fun submit() {
        val email = requireView().findViewById<TextInputEditText>(R.id.gamekit_input_email)
        // The email check gets the untrimmed text, but the credentials below use the trimmed text.
        // If either check fails, the method returns without connecting.
        if (gameKitFragmentBindActivity.checkEmail(email.text.toString())) {
            if (gameKitFragmentBindActivity.checkCode(requireView().findViewById<VerificationCodeView>(R.id.gamekit_verificationcode).getVerificationCode())) {
                val platformCredentials = EmailCodeCredentials(
                    requireView().findViewById<TextInputEditText>(R.id.gamekit_input_email).text
                        ?.trim().toString(),
                    requireView().findViewById<VerificationCodeView>(R.id.gamekit_verificationcode).getVerificationCode()
                )

                bindHandler(platformCredentials)
            }
        }
    }

    private fun bindHandler(platformCredentials: PlatformCredentials) {
        requireView().findViewById<VerificationCodeView>(R.id.gamekit_verificationcode).clearFocus()
        // The overlay stays up until the eventually block runs, whether the connect succeeds or
        // fails.
        gameKitFragmentBindActivity.isShowLoadingOverlay(true)
        val pi = GameKitBridge.baseGameKit.connect(
            Platform.VERIFICATION_CODE,
            platformCredentials
        )
        // The event uses the kit's currentPlayer, not the callback's player. It is sent before any
        // branch on shouldSetPassword, so listeners hear of the connection even while the password
        // is still unset.
        pi.then { player ->
            DamoGameKit.backgroundEvents.playerConnected.notify(
                PlayerConnectedEvent(GameKitBridge.baseGameKit.currentPlayer!!)
            )
            GameKitBridge.baseGameKit.fetchNews()
            // This passes the same code and the untrimmed email to the set-password screen, and
            // the launcher finishes the flow. If the fragment has no activity, nothing launches,
            // the promise stays pending and the bind activity stays open.
            if (player.shouldSetPassword) {
                val activity = lifecycleActivity
                if (activity != null) {
                    GameKitSetPasswordActivity.startSelf(
                        launcher,
                        activity,
                        BaseGameKit.VerificationCodeType.EMAIL_CONNECT,
                        requireView().findViewById<VerificationCodeView>(R.id.gamekit_verificationcode).getVerificationCode(),
                        requireView().findViewById<TextInputEditText>(R.id.gamekit_input_email).text.toString()
                    )
                }
            } else {
                GameKitFragmentBindActivity.activityPromise.resolve(player)
                gameKitFragmentBindActivity.finish()
            }
            mdebug(LoginView.TAG + " ->bindHandlerResult then " + player)
        }
        pi.otherwise { error ->
            mdebug(LoginView.TAG + " ->bindHandlerResult otherwise " + error)
            // Only two failure reasons get their own message. Every other error shows the generic
            // connect-failed toast.
            if (error is PlayerAlreadyExistReason) {
                ToastUtil.showL(R.string.gamekit_reason_account_existed)
            } else if (error is VerificationCodeInvalidReason) {
                ToastUtil.showL(R.string.gamekit_code_error)
            } else {
                ToastUtil.showL(R.string.gamekit_connect_failed)
            }
        }
        // This runs after either then or otherwise, so the overlay is hidden on both paths.
        pi.eventually {
            gameKitFragmentBindActivity.isShowLoadingOverlay(false)
            mdebug(LoginView.TAG + " ->bindHandlerResult eventually")
        }
    }
}
