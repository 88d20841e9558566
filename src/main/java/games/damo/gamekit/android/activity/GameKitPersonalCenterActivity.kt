/*
 * Shows the player center screen. onCreate picks a game-styled or default layout from the remote
 * config, takes one snapshot of the current player and sets the unread badge from tipsNumber.
 * Every onResume calls refresh, which fills in the player ID and role text and shows or hides menu
 * rows by remote-config flags. onClick routes taps by view id to other activities, web pages, the
 * forum or an account switch. News is fetched both when the screen is created and when it is
 * destroyed.
 */
package games.damo.gamekit.android.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.velvanor.sdk.R

import games.damo.gamekit.WebURLKit
import games.damo.gamekit.android.DamoGameKit
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.ResizableImageView
import games.damo.gamekit.entities.Player
import games.damo.gamekit.logging.mdebug

import kotlinx.serialization.json.Json
import games.damo.gamekit.entities.JSON

class GameKitPersonalCenterActivity : GameKitBaseActivity() {
    /**
     * Set once in onCreate and never reassigned, so refresh keeps showing this player even if the
     * current player changes later. When it is null, refresh hides the change-password row.
     */
    private var player: Player? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both layouts must contain every view id looked up below, because each lookup result is
        // used directly.
        if (GameKitBridge.remoteConfig.isGameStyle) {
            setContentView(R.layout.gamekit_personal_center_custom)

            // custom_bg exists only in the custom layout, so the background image is loaded only
            // in this branch.
            Glide.with(this)
                .load(GameKitBridge.remoteConfig.gameStyleBackgroundURL)
                .into(findViewById<ResizableImageView>(R.id.custom_bg))
        } else {
            setContentView(R.layout.gamekit_personal_center_default)
        }

        initializeToolBar(
            getString(R.string.gamekit_playercenter),
            null,
            R.drawable.gamekit_common_head_back_new_black
        )

        player = GameKitBridge.baseGameKit.currentPlayer

        GameKitBridge.baseGameKit.fetchNews()
        // A positive count shows the badge with the number, so 3 shows "3". Zero or a negative
        // count hides it.
        if (GameKitBridge.baseGameKit.tipsNumber > 0) {
            findViewById<TextView>(R.id.personalCenter_custom_service_unread).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.personalCenter_custom_service_unread).text =
                GameKitBridge.baseGameKit.tipsNumber.toString()
        } else {
            findViewById<TextView>(R.id.personalCenter_custom_service_unread).visibility =
                View.GONE
        }
    }

    /**
     * Runs on every return to the foreground, for example after coming back from account info, so
     * flags and role text are read again.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * Chooses the action by view id. An id that matches no branch does nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            // The connect row and the title area both open the account info screen.
            R.id.personalCenter_connect,
            R.id.gamekit_personal_title_parent -> startActivity(
                Intent().setClass(
                    this,
                    GameKitAccountInfoActivity::class.java
                )
            )
            R.id.personalCenter_switch -> {
                val json = JSON.stableJSON
                var oldPlayerString: String? = null
                if (GameKitBridge.baseGameKit.currentPlayer != null) {
                    // The player is serialized here only to check that a signed-in player exists.
                    // The resulting string is also logged below.
                    oldPlayerString = json.stringify(Player.serializer(), GameKitBridge.baseGameKit.currentPlayer!!)
                }
                // Without a current player the string stays null, TextUtils.isEmpty returns true,
                // and no switch is started.
                if (!TextUtils.isEmpty(oldPlayerString)) {
                    mdebug("PersonCenterActivity -> SwitchUser -> oldPlayer -> $oldPlayerString")
                    val pi = GameKitBridge.switchAccount()
                    // The thread name is logged because this callback may not run on the main
                    // thread. The finish call is therefore posted with runOnUiThread.
                    pi.then { _ ->
                        mdebug("PersonCenterActivity -> SwitchUser -> then -> ${Thread.currentThread().name}")
                        runOnUiThread {
                            this@GameKitPersonalCenterActivity.finish()
                            mdebug("PersonCenterActivity -> SwitchUser -> then -> runOnUiThread -> ${Thread.currentThread().name}")
                        }
                    }
                    // The failure and final callbacks only log, so a failed switch leaves this
                    // screen open.
                    pi.otherwise {
                        mdebug("PersonCenterActivity -> SwitchUser -> otherwise -> ${Thread.currentThread().name}")
                    }
                    pi.eventually {
                        mdebug("PersonCenterActivity -> SwitchUser -> eventually -> ${Thread.currentThread().name}")
                    }
                }
            }
            R.id.personalCenter_changePassword -> startActivity(
                Intent(
                    this,
                    GameKitResetPasswordActivity::class.java
                )
            )
            R.id.personalCenter_chargeHistory -> startActivity(
                Intent(
                    this,
                    GameKitPayHistoryActivity::class.java
                )
            )
            // The badge is hidden before the page opens. refresh never shows it again, so it stays
            // hidden until the activity is recreated.
            R.id.personalCenter_custom_service -> {
                findViewById<TextView>(R.id.personalCenter_custom_service_unread).visibility =
                    View.GONE
                GameKitWebActivity.startSelf(this, WebURLKit.customerServiceUrl)
            }
            R.id.personalCenter_account_info -> {
                GameKitWebActivity.startSelf(this, WebURLKit.accountInfoUrl)
            }
            R.id.personalCenter_bbs -> {
                // The forum needs a current game role. ktPlay wins when both ktPlay and plug are
                // allowed. When neither is allowed, the tap does nothing.
                if (GameKitBridge.currentGameRole != null) {
                    if(GameKitBridge.remoteConfig.ktplayAllowed){
                        DamoGameKit.ktPlay.show()
                    }else if (GameKitBridge.remoteConfig.plugAllowed){
                        DamoGameKit.plug.show(true)
                    }
                } else {
                    ToastUtil.showL(R.string.gamekit_bbs_not_login_game)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Fetches news again as the screen closes.
        GameKitBridge.baseGameKit.fetchNews()
    }

    /**
     * Player fields come from the onCreate snapshot, while role fields are read live from
     * GameKitBridge each time.
     */
    private fun refresh() {
        findViewById<TextView>(R.id.gamekit_personal_text_uid).text =
            "ID:" + player?.playerId

        // A null or empty server name hides the view. This method never sets it back to visible.
        if (TextUtils.isEmpty(GameKitBridge.currentGameRole?.serverName)) {
            findViewById<TextView>(R.id.gamekit_personal_text_roleservername).visibility =
                View.GONE
        } else {
            findViewById<TextView>(R.id.gamekit_personal_text_roleservername).text =
                GameKitBridge.currentGameRole?.serverName ?: ""
        }

        if (TextUtils.isEmpty(GameKitBridge.currentGameRole?.roleName)) {
            findViewById<TextView>(R.id.gamekit_personal_text_rolename).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.gamekit_personal_text_rolename).text =
                GameKitBridge.currentGameRole?.roleName ?: ""
        }

        // The change-password row shows only when a player exists and enableResetPassword is true.
        // It is hidden in every other case.
        if (player != null) {
            if (player?.enableResetPassword == true) {
                findViewById<ConstraintLayout>(R.id.personalCenter_changePassword).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.personalCenter_changePassword).visibility = View.GONE
            }
        } else {
            findViewById<ConstraintLayout>(R.id.personalCenter_changePassword).visibility = View.GONE
        }

        if (GameKitBridge.remoteConfig.accountSwitchingAllowed){
            findViewById<ConstraintLayout>(R.id.personalCenter_switch).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.personalCenter_switch).visibility = View.GONE
        }

        if (GameKitBridge.remoteConfig.supportAllowed){
            findViewById<ConstraintLayout>(R.id.personalCenter_custom_service).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.personalCenter_custom_service).visibility = View.GONE
        }

        if (GameKitBridge.remoteConfig.securityCenterAllowed) {
            findViewById<ConstraintLayout>(R.id.personalCenter_account_info).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.personalCenter_account_info).visibility = View.GONE
        }

        // The divider is shown only when support is also allowed. It is never hidden here, so
        // otherwise its visibility comes from the layout.
        if (GameKitBridge.remoteConfig.forumAllowed) {
            findViewById<ConstraintLayout>(R.id.personalCenter_bbs).visibility = View.VISIBLE
            if (GameKitBridge.remoteConfig.supportAllowed) {
                findViewById<ConstraintLayout>(R.id.personalCenter_bbs).findViewById<View>(R.id.personalCenter_bbs_divider).visibility = View.VISIBLE
            }
        } else {
            findViewById<ConstraintLayout>(R.id.personalCenter_bbs).visibility = View.GONE
        }
    }
}
