/*
 * Fetches the friend list of a Facebook or VK account and hands it back through a promise held in
 * the companion object. startSelf installs a fresh promise and starts this activity with the
 * platform ordinal as an extra. onCreate then either reuses an existing platform session token or
 * launches that platform's login activity, whose result comes back through one of the two
 * launchers. Every token path ends in resultHandle, which settles the shared promise and finishes
 * the activity.
 */
package games.damo.gamekit.android.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.facebook.AccessToken
import com.vk.api.sdk.VK
import games.damo.gamekit.android.entity.ThirdInfo
import games.damo.gamekit.android.utils.Constant
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.entities.Friend
import games.damo.gamekit.entities.SocialPlatform
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class GameKitGetFriendsActivity : GameKitBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra yields -1, which matches no platform ordinal and so reaches the
        // unsupported-platform branch.
        val platformType = intent.getIntExtra(PLATFORM_TYPE, -1)
        if (platformType == SocialPlatform.FACEBOOK.ordinal) {
            mdebug("$TAG FROM_TYPE_FACEBOOK")
            // An active Facebook session is reused directly, so no login screen is shown.
            if (AccessToken.isCurrentAccessTokenActive()) {
                val accessToken = AccessToken.getCurrentAccessToken()
                val token = accessToken!!.token
                resultHandle(token, SocialPlatform.FACEBOOK)
            } else {
                // The login activity is looked up by name, so Class.forName throws
                // ClassNotFoundException if that class is not in the build.
                val intent = Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByFacebook"))
                facebookLauncher.launch(intent)
            }
        } else if (platformType == SocialPlatform.VK.ordinal) {
            mdebug("$TAG FROM_TYPE_VK")
            if (VK.isLoggedIn()) {
                val prefs = getSharedPreferences("com.vkontakte.android_pref_name", Context.MODE_PRIVATE)
                // The let block is skipped only when getString returns null; any string value,
                // including the default, is passed on as the token.
                prefs.getString("access_token", "")?.let {
                    resultHandle(it, SocialPlatform.VK)
                }
            } else {
                val intent = Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByVK"))
                vkLauncher.launch(intent)
            }
        } else {
            // The promise is rejected before finish so the caller is not left waiting on an
            // activity that has already closed.
            activityPromise.reject(Throwable("Unsupported platform"))
            finish()
        }
    }

    /**
     * The launcher is registered in a property initializer, so registration happens at
     * construction, before onCreate can launch it.
     */
    private val vkLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        when (it.resultCode) {
            Constant.SUCCESS -> {
                it.data?.let { data ->
                    val params = data.getSerializableExtra("data")
                    // A token is passed on only when the "data" extra is a ThirdInfo; otherwise
                    // this success branch settles nothing.
                    if (params is ThirdInfo) {
                        resultHandle(params.token, SocialPlatform.VK)
                    }
                }
            }
            // FAIL, CANCEL and any other result code all lead to the same rejection.
            Constant.FAIL -> resultHandle("", SocialPlatform.VK, false)
            Constant.CANCEL -> resultHandle("", SocialPlatform.VK, false)
            else -> resultHandle("", SocialPlatform.VK, false)
        }
    }

    private val facebookLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        when (it.resultCode) {
            Constant.SUCCESS -> {
                it.data?.let { data ->
                    val params = data.getSerializableExtra("data")
                    if (params is ThirdInfo) {
                        resultHandle(params.token, SocialPlatform.FACEBOOK)
                    }
                }
            }
            Constant.FAIL -> resultHandle("", SocialPlatform.FACEBOOK, false)
            Constant.CANCEL -> resultHandle("", SocialPlatform.FACEBOOK, false)
            else -> resultHandle("", SocialPlatform.FACEBOOK, false)
        }
    }

    private fun resultHandle(token: String, platform: SocialPlatform, isSuccess: Boolean = true) {
        if (isSuccess) {
            // The friend lookup is delegated to the shared kit instance; this activity only adapts
            // its result.
            val promise = GameKitBridge.baseGameKit.getFriends(token, platform)
            promise.then { friends ->
                activityPromise.resolve(mutableListOf<Friend>().also {
                    it.addAll(friends)
                })
            }
            promise.otherwise { throwable ->
                activityPromise.reject(Throwable(throwable.message))
            }
            // The activity finishes after either outcome of the lookup.
            promise.eventually {
                finish()
            }
        } else {
            activityPromise.reject(Throwable("get friends fail"))
            finish()
        }
    }

    companion object{
        val TAG = GameKitGetFriendsActivity::class.java.name
        private const val PLATFORM_TYPE = "platformType"
        /**
         * This is shared by all instances, so only one request is tracked at a time; a second
         * startSelf replaces the promise that an earlier activity would settle.
         */
        private var activityPromise: Promise<List<Friend>> = Promise()

        fun startSelf(activity: Activity, platform: SocialPlatform?): PromiseInterface<List<Friend>>{
            activityPromise = Promise()
            // The activity is started with startActivity, not for a result, so its outcome reaches
            // the caller only through the returned promise.
            activity.startActivity(Intent(activity, GameKitGetFriendsActivity::class.java)
                .putExtra(PLATFORM_TYPE, platform?.ordinal))
            return activityPromise
        }
    }
}
