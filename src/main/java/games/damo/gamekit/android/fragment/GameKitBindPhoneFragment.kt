/*
 * Binds a phone number to the current player with a verification code. Submit asks the host
 * activity to validate the number and the code, then calls connect with the country code, the
 * number and the code. On success it fires the player-connected event and fetches news. If the
 * player must set a password, the set-password screen opens through launcher, whose callback
 * settles the activity's shared promise. Otherwise the promise resolves at once. Failures become
 * toasts chosen by reason type, and the loading overlay shown before connect is hidden in
 * eventually.
 */
package games.damo.gamekit.android.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity

import com.velvanor.sdk.R

import games.damo.gamekit.BaseGameKit
import games.damo.gamekit.android.DamoGameKit
import games.damo.gamekit.android.activity.GameKitFragmentBindActivity
import games.damo.gamekit.android.activity.GameKitSetPasswordActivity
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.LoginView
import games.damo.gamekit.android.view.PhoneNumberView
import games.damo.gamekit.android.view.VerificationCodeView
import games.damo.gamekit.entities.PhoneCodeCredentials
import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.PlatformCredentials
import games.damo.gamekit.entities.Player
import games.damo.gamekit.events.PlayerConnectedEvent
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.reasons.PlayerAlreadyExistReason
import games.damo.gamekit.reasons.VerificationCodeInvalidReason

/**
 * Damo-GameKit-Android
 * Bind phone fragment
 * Package games.damo.gamekit.android.fragment.GameKitBindPhoneFragment
 *
 */
class GameKitBindPhoneFragment : GameKitBaseFragment() {

    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the fragment is created. The callback does not read the returned result: it resolves the
     * promise only when a current player exists, and then finishes the host activity in every
     * case.
     */
    private val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            GameKitBridge.baseGameKit.currentPlayer?.let {
                GameKitFragmentBindActivity.activityPromise.resolve(it)
            }
            gameKitFragmentBindActivity.finish()
        }

    /**
     * Assigned in onCreate and read by submit, bindHandler and the launcher callback, which all
     * run later.
     */
    private lateinit var gameKitFragmentBindActivity: GameKitFragmentBindActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        gameKitFragmentBindActivity = lifecycleActivity as GameKitFragmentBindActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gamekit_bind_fragment_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /** notify phone view code  */
        val verificationCodeView =
            requireView().findViewById<VerificationCodeView>(R.id.gamekit_verificationcode)
        val phoneNumberView = requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber)
        verificationCodeView.setPhoneNumberView(phoneNumberView)
        val submit = requireView().findViewById<AppCompatButton>(R.id.gamekit_submit)
        submit.setOnClickListener { submit() }
    }

    override fun onStart() {
        super.onStart()
    }

    private fun submit() {
        val phoneNumberView = requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber)
        // The phone is checked before the code. If either check returns false, submit returns
        // without connecting.
        if (gameKitFragmentBindActivity.checkPhone(
                phoneNumberView.phoneNumber,
                phoneNumberView.countryCode
            )
        ) {
            if (gameKitFragmentBindActivity.checkCode(
                    requireView().findViewById<VerificationCodeView>(
                        R.id.gamekit_verificationcode
                    ).getVerificationCode()
                )
            ) {
                // The identifier is the country code joined directly to the number with no
                // separator. For example, country code "86" and number "1234567" give "861234567".
                bindHandler(
                    PhoneCodeCredentials(
                        requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).countryCode + requireView().findViewById<PhoneNumberView>(
                            R.id.gamekit_phonenumber
                        ).phoneNumber,
                        requireView().findViewById<VerificationCodeView>(R.id.gamekit_verificationcode).getVerificationCode()
                    )
                )
            }
        }
    }

    private fun bindHandler(platformCredentials: PlatformCredentials) {
        val verificationCodeView =
            requireView().findViewById<VerificationCodeView>(R.id.gamekit_verificationcode)
        verificationCodeView.clearFocus()

        // The overlay is switched off only in eventually, so it stays visible until either outcome
        // arrives.
        gameKitFragmentBindActivity.isShowLoadingOverlay(true)
        val pi = GameKitBridge.baseGameKit.connect(
            Platform.VERIFICATION_CODE,
            platformCredentials
        )
        pi.then { player ->
            DamoGameKit.backgroundEvents.playerConnected.notify(PlayerConnectedEvent(GameKitBridge.baseGameKit.currentPlayer!!))
            GameKitBridge.baseGameKit.fetchNews()
            // In this branch the promise is not resolved here. Resolution and finish happen in the
            // launcher callback once the password screen returns. The same code and the joined
            // phone string are passed on to that screen.
            if (player.shouldSetPassword) {
                lifecycleActivity?.let {
                    GameKitSetPasswordActivity.startSelf(
                        launcher,
                        it,
                        BaseGameKit.VerificationCodeType.PHONE_CONNECT,
                        requireView().findViewById<VerificationCodeView>(R.id.gamekit_verificationcode).getVerificationCode(),
                        requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).countryCode + requireView().findViewById<PhoneNumberView>(
                            R.id.gamekit_phonenumber
                        ).phoneNumber
                    )
                }
            } else {
                // No password is needed, so the promise resolves with the player returned by
                // connect and the host closes.
                GameKitFragmentBindActivity.activityPromise.resolve(player)
                gameKitFragmentBindActivity.finish()
            }

            mdebug(LoginView.TAG + " ->bindHandlerResult then " + player)
        }
        pi.otherwise { throwable ->
            mdebug(LoginView.TAG + " ->bindHandlerResult otherwise " + throwable)
            // Reason types are tested in order. Any other throwable falls through to the generic
            // connect-failed toast.
            if (throwable is PlayerAlreadyExistReason) {
                ToastUtil.showL(R.string.gamekit_reason_account_existed)
            } else if (throwable is VerificationCodeInvalidReason) {
                ToastUtil.showL(R.string.gamekit_code_error)
            } else {
                ToastUtil.showL(R.string.gamekit_connect_failed)
            }
        }
        // Runs after either outcome, so the overlay shown before connect is always cleared.
        pi.eventually {
            gameKitFragmentBindActivity.isShowLoadingOverlay(false)
            mdebug(LoginView.TAG + " ->bindHandlerResult eventually")
        }
    }
}
