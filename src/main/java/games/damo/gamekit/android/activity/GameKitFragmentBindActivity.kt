/*
 * Links the current player to another sign-in platform and reports the result through a shared
 * promise. A caller uses bind(), which replaces activityPromise and starts this activity with the
 * platform's ordinal in the intent. onCreate reads the ordinal and shows one of three things: the
 * chooser fragment for ALL, an email or phone fragment, or a third-party login activity started
 * through launcher. A successful third-party result goes through handle and then connect. connect
 * calls GameKitBridge.baseGameKit.connect, settles activityPromise and finishes the activity.
 */
package games.damo.gamekit.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts

import com.velvanor.sdk.R

import games.damo.gamekit.android.DamoGameKit
import games.damo.gamekit.android.entity.ThirdInfo
import games.damo.gamekit.android.fragment.GameKitBindEmailFragment
import games.damo.gamekit.android.fragment.GameKitBindFragment
import games.damo.gamekit.android.fragment.GameKitBindPhoneFragment
import games.damo.gamekit.android.utils.ClazzUtil
import games.damo.gamekit.android.utils.Constant
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.PlatformFilter
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.entities.AccessTokenVerifiedCredentials
import games.damo.gamekit.entities.ConnectPlatform
import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.RevealedPlatform
import games.damo.gamekit.entities.Player
import games.damo.gamekit.events.PlayerConnectedEvent
import games.damo.gamekit.logging.merror
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.reasons.PlayerAlreadyExistReason
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class GameKitFragmentBindActivity : GameKitFragmentBaseActivity() {

    companion object {
        var isBack = true
        const val PLATFORM_TYPE = "platformType"
        /**
         * Only one promise is shared by every instance; each bind call replaces it, so the
         * callbacks below settle whichever promise the most recent bind returned.
         */
        var activityPromise: Promise<Player> = Promise()

        /**
         * The returned promise resolves with the connected Player, or rejects with a Throwable
         * that carries a localized message.
         */
        fun bind(activity: Activity, platform: ConnectPlatform): PromiseInterface<Player> {
            activityPromise = Promise()
            // Only the enum's ordinal travels in the intent; onCreate compares it against the same
            // enum's ordinals.
            activity.startActivity(Intent(activity, GameKitFragmentBindActivity::class.java).putExtra(PLATFORM_TYPE, platform.ordinal))
            return activityPromise
        }
    }

    /**
     * Holds the ConnectPlatform ordinal, or -1 when the extra is absent; later code checks it for
     * ALL to choose between toasting and rejecting.
     */
    var platform:Int=-1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.gamekit_fragment_activity)

        // A missing extra gives -1, which matches none of the branches below, so only the empty
        // layout is shown.
        platform = intent.getIntExtra(PLATFORM_TYPE,-1)
        // recreated (e.g. rotated): the fragment is restored and the sign-in already launched
        if (savedInstanceState != null) return

        // ALL opens the chooser fragment; each single platform maps one-to-one onto the
        // RevealedPlatform of the same name.
        if (platform == ConnectPlatform.ALL.ordinal) {
            toBind()
        } else if (platform == ConnectPlatform.FACEBOOK.ordinal) {
            toConnectPage(RevealedPlatform.FACEBOOK)
        } else if (platform == ConnectPlatform.GOOGLE.ordinal) {
            toConnectPage(RevealedPlatform.GOOGLE)
        }else if (platform == ConnectPlatform.LINE.ordinal) {
            toConnectPage(RevealedPlatform.LINE)
        }else if (platform == ConnectPlatform.VK.ordinal) {
            toConnectPage(RevealedPlatform.VK)
        }else if (platform == ConnectPlatform.EMAIL.ordinal) {
            toConnectPage(RevealedPlatform.EMAIL)
        }else if (platform == ConnectPlatform.PHONE.ordinal) {
            toConnectPage(RevealedPlatform.PHONE)
        }

    }

    private fun toBind() {
        // The fragment is added into fragment_content and pushed on the back stack, as are the
        // email and phone fragments below.
        val fragment = GameKitBindFragment()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragment_content, fragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }


    fun toBindEmail(){
        val fragment = GameKitBindEmailFragment()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragment_content, fragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    fun toBindPhone(){
        val fragment = GameKitBindPhoneFragment()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragment_content, fragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    fun toConnectPage(platform: RevealedPlatform) {
        // Rejects the promise and closes at once when PlatformFilter does not allow this platform.
        if (!PlatformFilter.filter(platform)) {
            activityPromise.reject(Throwable("Don't support ${platform.name}"))
            finish()
            return
        }
        mdebug("turnToConnectPage!!!!!!!!")
        when (platform) {
            RevealedPlatform.FACEBOOK -> {
                // Each third-party login activity is looked up by class name and launched only
                // when ClazzUtil.checkClazz accepts that name; otherwise nothing is launched. Its
                // result returns to launcher.
                if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByFacebook")) {
                    launcher.launch(Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByFacebook")))
                }

            }

            RevealedPlatform.GOOGLE -> {
                if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByGoogle")) {
                    launcher.launch(Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByGoogle")))
                }
            }

            RevealedPlatform.LINE -> {
                if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByLine")) {
                    launcher.launch(Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByLine")))
                }
            }
            RevealedPlatform.VK -> {
                if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByVK")) {
                    launcher.launch(Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByVK")))
                }
            }
            RevealedPlatform.EMAIL ->{
                // Email and phone binding run as fragments inside this activity, so they do not
                // pass through launcher or handle.
                toBindEmail()
            }
            RevealedPlatform.PHONE ->{
                toBindPhone()
            }
            else -> merror("Don't support ${platform.name}")
        }

    }

    private fun handle(data: Intent?) {
        // A null result intent or missing extras are ignored; the extras must hold a ThirdInfo
        // under the key "data".
        data ?: return

        data.extras?.let {
            val thirdInfo = it.get("data") as ThirdInfo
            mdebug("Login success by ${thirdInfo.name} (${thirdInfo.id})")
            // ThirdInfo's RevealedPlatform is converted to a Platform, and its token and name
            // become the credentials.
            connect(Platform.getEnumFromRevealedPlatform(thirdInfo.platform), thirdInfo.token,thirdInfo.name)
        }
    }

    /**
     * Registered as a property initializer, so it is in place before the activity starts, as
     * registerForActivityResult requires.
     */
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            // third-party login succeeded
            Constant.SUCCESS -> {
                handle(result.data)
            }

            // third-party authorization failed
            Constant.FAIL -> {
                // In ALL mode the chooser stays open so the user can try again, and only a toast
                // appears. In single-platform mode the promise is rejected and the activity
                // closes.
                if (ConnectPlatform.ALL.ordinal==platform) {
                    ToastUtil.showL(R.string.gamekit_try_reauthorize)
                    return@registerForActivityResult
                }
                activityPromise.reject(Throwable(getString(R.string.gamekit_cancel)))
                finish()
            }

            // third-party login cancelled
            Constant.CANCEL -> {
                if (ConnectPlatform.ALL.ordinal==platform) {
                    ToastUtil.showL(R.string.gamekit_cancel)
                    return@registerForActivityResult
                }
                activityPromise.reject(Throwable(getString(R.string.gamekit_cancel)))
                finish()
            }

            else -> {}
        }
    }



    private fun connect(platform: Platform, token: String,name:String="") {
        // The loading overlay stays visible until eventually runs, whether connect succeeds or
        // fails.
        isShowLoadingOverlay(true)
        val pi = GameKitBridge.baseGameKit.connect(platform, AccessTokenVerifiedCredentials(token,name))

        // On success the news is fetched again, the playerConnected background event fires, and
        // the promise resolves. Only ALL mode also shows a success toast.
        pi.then { player ->
            GameKitBridge.baseGameKit.fetchNews()

            DamoGameKit.backgroundEvents.playerConnected.notify(PlayerConnectedEvent(player))

            if (this@GameKitFragmentBindActivity.platform==ConnectPlatform.ALL.ordinal){
                ToastUtil.showL(R.string.gamekit_connect_success)
                activityPromise.resolve(player)
            }else{
                activityPromise.resolve(player)
            }

            finish()
        }

        // Failure toasts appear only in ALL mode. In every mode the caller gets a new Throwable
        // holding only a localized message, not the original reason.
        pi.otherwise { throwable ->
            if (this@GameKitFragmentBindActivity.platform==ConnectPlatform.ALL.ordinal){
                if (throwable is PlayerAlreadyExistReason) {
                    ToastUtil.showL(R.string.gamekit_reason_account_existed)
                } else {
                    ToastUtil.showL(R.string.gamekit_connect_failed)
                }
            }
            // PlayerAlreadyExistReason becomes the account-exists message; any other failure
            // becomes the generic connect-failed message.
            if (throwable is PlayerAlreadyExistReason) {
                activityPromise.reject(Throwable(getString(R.string.gamekit_reason_account_existed)))
            } else {
                activityPromise.reject(Throwable(getString(R.string.gamekit_connect_failed)))
            }

            finish()
        }

        // Runs after either branch above, so the overlay is hidden on success and on failure.
        pi.eventually {
            isShowLoadingOverlay(false)
        }
    }
}
