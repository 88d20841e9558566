/*
 * Shows the player's platform connections as a list of rows and lets a tap on an unconnected row
 * start a bind flow. onCreate picks a layout from the remote config, observes the view model's
 * users, then calls getAccountInfo. getAccountInfo fetches the connections through GameKitBridge
 * and passes them to viewModel.filter on the UI thread, and the observer rebuilds the rows in
 * showAccountInfo. A successful bind in turnToConnectPage calls getAccountInfo again, so the list
 * is fetched and drawn again.
 */
package games.damo.gamekit.android.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.velvanor.sdk.R
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.PhoneUtil
import games.damo.gamekit.android.utils.ThemeUtil
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.ResizableImageView
import games.damo.gamekit.android.viewmodel.AccountInfoViewModel
import games.damo.gamekit.entities.ConnectPlatform
import games.damo.gamekit.entities.PlatformConnectionInfo
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.RevealedPlatform
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class GameKitAccountInfoActivity : GameKitBaseActivity() {

    private lateinit var viewModel: AccountInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider is scoped to this activity, so the same view model instance is returned
        // after a configuration change.
        viewModel = ViewModelProvider(this).get(AccountInfoViewModel::class.java)
        if (GameKitBridge.remoteConfig.isGameStyle) {
            setContentView(R.layout.gamekit_account_info_custom)
            val bg: ResizableImageView = findViewById(R.id.custom_bg)
            Glide.with(this).load(GameKitBridge.remoteConfig.gameStyleBackgroundURL).into(bg)
        } else {
            setContentView(R.layout.gamekit_account_info_default)
        }
        val title = getString(R.string.gamekit_account_connect)
        initializeToolBar(title, null, R.drawable.gamekit_common_head_back_new_black)

        // Each emission rebuilds every row from scratch and only then reveals the policy text, so
        // that text stays hidden until the first list arrives.
        viewModel.getUsers().observe(this, Observer { list ->
            showAccountInfo(list)
            findViewById<TextView>(R.id.gamekit_account_info_policy).visibility = View.VISIBLE
            mdebug("getUserPlatformConnects -> then -> viewModel.getUsers().observe")
        })

        // The loading overlay turned on inside getAccountInfo is turned off only at the end of
        // showAccountInfo, so it stays up until the view model emits.
        getAccountInfo()
    }

    private fun showAccountInfo(list: List<PlatformConnectionInfo>) {
        // Removing old rows first keeps a refetch after a bind from appending a second copy of
        // every row.
        if (findViewById<LinearLayout>(R.id.gamekit_account_info_layout).childCount > 0) {
            findViewById<LinearLayout>(R.id.gamekit_account_info_layout).removeAllViews()
        }
        for (connectedInfo in list) {
            findViewById<LinearLayout>(R.id.gamekit_account_info_layout).addView(layoutInflater.inflate(R.layout.gamekit_account_info_connect_item, findViewById(
                R.id.gamekit_account_info_layout), false))
            // addView without an index appends, so the row just inflated is the last child.
            val item = findViewById<LinearLayout>(R.id.gamekit_account_info_layout).getChildAt(findViewById<LinearLayout>(R.id.gamekit_account_info_layout).childCount - 1)
            val platformName = connectedInfo.platform.platform
            // The drawable is looked up by name, so platform "line" looks for
            // gamekit_common_logo_line. getIdentifier returns 0 when no such drawable exists, and
            // the icon then keeps its layout background.
            val iconResName = if (RevealedPlatform.DEVICE === connectedInfo.platform) "gamekit_float_icon" else "gamekit_common_logo_$platformName"
            val platformResId = resources.getIdentifier(iconResName, "drawable", packageName)
            if (platformResId != 0) {
                val textView = item.findViewById<TextView>(R.id.gamekit_connected_icon)
                textView.background = ContextCompat.getDrawable(this, platformResId)
            }
            item.findViewById<TextView>(R.id.gamekit_connected_platform).text = connectedInfo.platform.platform.let {
                // Only facebook and google are capitalized ("google" becomes "Google"), phone and
                // email use localized hints, and any other name is fully upper-cased, so "vk"
                // shows as "VK".
                if ((it == "facebook" || it == "google") && it.isNotEmpty()) {
                    // Capitalize only the first letter of social platform names
                    it.replaceFirst(it[0], it[0].uppercaseChar())
                } else if (it == "phone") {
                    getString(R.string.gamekit_hint_phone)
                } else if (it == "email") {
                    getString(R.string.gamekit_hint_email)
                } else {
                    it.uppercase()
                }
            }
            // A non-empty uuid marks the platform as connected and shows its nickname. An empty or
            // null uuid shows the unconnected label and makes the whole row clickable.
            if (!TextUtils.isEmpty(connectedInfo.uuid)) {
                item.findViewById<TextView>(R.id.gamekit_connected_username).visibility = View.VISIBLE
                item.findViewById<TextView>(R.id.gamekit_connected_username).text = when (connectedInfo.platform) {
                    RevealedPlatform.PHONE -> PhoneUtil.phoneFormat(connectedInfo.nickname)
                    else -> connectedInfo.nickname
                }
            } else {
                item.findViewById<TextView>(R.id.gamekit_unconnected).visibility = View.VISIBLE
                item.setOnClickListener { turnToConnectPage(connectedInfo.platform) }
            }
            // With a list of 3, childCount reaches 3 only after the third row is added, so only
            // the final row loses its divider.
            if (findViewById<LinearLayout>(R.id.gamekit_account_info_layout).childCount == list.size) {
                findViewById<LinearLayout>(R.id.gamekit_account_info_layout).getChildAt(list.size - 1).findViewById<View>(R.id.gamekit_bind_divider).visibility = View.GONE
            }
        }
        isShowLoadingOverlay(false)

        ThemeUtil.refreshAllView(findViewById(R.id.gamekit_account_info_layout))
    }

    private fun turnToConnectPage(revealedPlatform: RevealedPlatform) {
        // DEVICE and any unlisted platform get an already rejected promise, so the otherwise
        // branch below shows "no platform".
        val promise: PromiseInterface<Player> = when (revealedPlatform) {
            RevealedPlatform.FACEBOOK -> GameKitFragmentBindActivity.bind(this, ConnectPlatform.FACEBOOK)
            RevealedPlatform.GOOGLE -> GameKitFragmentBindActivity.bind(this, ConnectPlatform.GOOGLE)
            RevealedPlatform.LINE -> GameKitFragmentBindActivity.bind(this, ConnectPlatform.LINE)
            RevealedPlatform.VK -> GameKitFragmentBindActivity.bind(this, ConnectPlatform.VK)
            RevealedPlatform.EMAIL -> GameKitFragmentBindActivity.bind(this, ConnectPlatform.EMAIL)
            RevealedPlatform.PHONE -> GameKitFragmentBindActivity.bind(this, ConnectPlatform.PHONE)
            else -> Promise.rejectedPromise(Throwable("no platform"))
        }

        promise.then {
            ToastUtil.showL(R.string.gamekit_connect_success)
            // The success callback may not run on the main thread, so the refetch, which touches
            // views and the overlay, is posted to the UI thread.
            runOnUiThread { getAccountInfo() }
        }
        promise.otherwise { e ->
            e.message?.let { ToastUtil.showL(it) }
        }
    }

    private fun getAccountInfo() {
        isShowLoadingOverlay(true)
        mdebug("getUserPlatformConnects -> getAccountInfo ->")
        // The then callback reassigns this captured variable and eventually reads it. If the fetch
        // fails, filter receives the still-empty list.
        var list: List<PlatformConnectionInfo> = ArrayList()
        val promise = GameKitBridge.baseGameKit.fetchTotalConnectPlatforms()
        promise.then {
            list = list.plus(it)
            mdebug("getUserPlatformConnects -> then -> ${list.size} -> ${Thread.currentThread().name}")
        }
        promise.otherwise { e ->
            mdebug("getUserPlatformConnects -> otherwise -> ${e.message} -> ${Thread.currentThread().name}")
            e.message?.let { ToastUtil.showL(it) }
        }
        promise.eventually {
            runOnUiThread {
                mdebug("getUserPlatformConnects -> eventually ->  -> ${Thread.currentThread().name}")
                // filter runs on the UI thread, right after the fetch settles.
                viewModel.filter(list)
            }
        }
    }
}
