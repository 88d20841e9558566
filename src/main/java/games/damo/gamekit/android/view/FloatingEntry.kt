/*
 * Builds a floating menu overlay over an activity's content and shows or hides it. show inflates
 * the menu layout and attaches it full-screen to the activity window. It then wires up to five
 * action layouts and registers each one with FloatingEntryView through addButton, depending on
 * remote config flags. The single shared view field keeps the overlay between calls, so later
 * calls for the same activity only change its visibility. Some flags, such as the share targets
 * and the unread count, are read again at click or open time rather than only when the menu is
 * built.
 */
package games.damo.gamekit.android.view

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvanor.sdk.R
import games.damo.gamekit.WebURLKit
import games.damo.gamekit.android.DamoGameKit
import games.damo.gamekit.android.activity.GameKitPayHistoryActivity
import games.damo.gamekit.android.activity.GameKitWebActivity
import games.damo.gamekit.android.utils.ActivityUtil
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.LanguageUtil
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.entities.ShareContent
import games.damo.gamekit.entities.SocialPlatform

object FloatingEntry {
    /**
     * Holds the overlay for the activity it was last built for. It is lateinit, so hide must check
     * isInitialized before touching it.
     */
    lateinit var view: View

    /**
     * The menu is rebuilt only when no view exists yet or when the view's context is a different
     * activity than the one passed in. Otherwise the call only sets the view to VISIBLE.
     */
    fun show(activity: Activity) {
        //初始化
        if (!this::view.isInitialized || view.context !== activity) {
            // The layout is inflated with a null root, so its size comes from the MATCH_PARENT
            // params given to addContentView below.
            view = LayoutInflater.from(activity).inflate(R.layout.gamekit_floatingentry, null)
            activity.window.addContentView(
                view,
                WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
            )
            // Only layouts passed to addButton are handed to FloatingEntryView. A layout that is
            // skipped gets no addButton call, even when its click listener has been set.
            val floatingEntryView = view.findViewById<FloatingEntryView>(R.id.floatingEntryView)
            //Button1
            val floatingActionLayout1 =
                view.findViewById<ConstraintLayout>(R.id.floatingActionLayout1)
            val floatingActionButton1 =
                floatingActionLayout1.findViewById<AppCompatImageButton>(R.id.floatingActionButton1)
            floatingActionButton1.setOnClickListener {
                DamoGameKit.showPlayerCenter(activity)
            }
            floatingEntryView.addButton(floatingActionLayout1)

            //Button2
            val floatingActionLayout2 =
                view.findViewById<ConstraintLayout>(R.id.floatingActionLayout2)
            val floatingActionButton2 =
                floatingActionLayout2.findViewById<AppCompatImageButton>(R.id.floatingActionButton2)
            floatingActionButton2.setOnClickListener {
                activity.startActivity(Intent(activity, GameKitPayHistoryActivity::class.java))
            }
            floatingEntryView.addButton(floatingActionLayout2)

            //Button3
            val floatingActionLayout3 =
                view.findViewById<ConstraintLayout>(R.id.floatingActionLayout3)
            // Button 3 is added only if ktplay or plug is allowed, and ktplay takes priority when
            // both are. If neither is allowed, layout 3 gets no listener and is never added.
            if (GameKitBridge.remoteConfig.ktplayAllowed) {
                val floatingActionButton3 =
                    floatingActionLayout3.findViewById<AppCompatImageButton>(R.id.floatingActionButton3)
                floatingActionButton3.setOnClickListener {
                    // The login check runs at click time, so a game role set after the menu was
                    // built is still seen. The toast string is resolved from the current
                    // activity's base context through LanguageUtil, not from the captured
                    // activity.
                    if (GameKitBridge.currentGameRole != null) {
                        DamoGameKit.ktPlay.show()
                    } else {
                        ToastUtil.showL(
                            LanguageUtil.attachBaseContext(
                                ActivityUtil.getCurrentActivity().baseContext
                            )
                                .getString(R.string.gamekit_bbs_not_login_game)
                        )
                    }
                }
                floatingEntryView.addButton(floatingActionLayout3)
            } else if (GameKitBridge.remoteConfig.plugAllowed) {
                val floatingActionButton3 =
                    floatingActionLayout3.findViewById<AppCompatImageButton>(R.id.floatingActionButton3)
                floatingActionButton3.setOnClickListener {
                    if (GameKitBridge.currentGameRole != null) {
                        DamoGameKit.plug.show(true)
                    } else {
                        ToastUtil.showL(
                            LanguageUtil.attachBaseContext(
                                ActivityUtil.getCurrentActivity().baseContext
                            )
                                .getString(R.string.gamekit_bbs_not_login_game)
                        )
                    }
                }
                floatingEntryView.addButton(floatingActionLayout3)
            }

            //Button4
            val floatingActionLayout4 =
                view.findViewById<ConstraintLayout>(R.id.floatingActionLayout4)
            val floatingActionButton4 =
                floatingActionLayout4.findViewById<AppCompatImageButton>(R.id.floatingActionButton4)
            floatingActionButton4.setOnClickListener {
                // The target list is rebuilt on every click from the current config, always in the
                // order Twitter, Facebook, VK. For example, with only Facebook and VK enabled it
                // becomes [FACEBOOK, VK]; with none enabled it stays empty.
                var shareContents = arrayOf<ShareContent>()

                if (GameKitBridge.remoteConfig.isShareToTwitter) {
                    shareContents += ShareContent(SocialPlatform.TWITTER)
                        .apply { url = GameKitBridge.remoteConfig.shareUrlForTwitter }
                }
                if (GameKitBridge.remoteConfig.isShareToFacebook) {
                    shareContents += ShareContent(SocialPlatform.FACEBOOK)
                        .apply { url = GameKitBridge.remoteConfig.shareUrlForFacebook }
                }
                if (GameKitBridge.remoteConfig.isShareToVK) {
                    shareContents += ShareContent(SocialPlatform.VK)
                        .apply { url = GameKitBridge.remoteConfig.shareUrlForVK }
                }
                // On success a toast is shown. On failure the result is only printed to standard
                // output.
                val shareInstance = DamoGameKit.share(activity, shareContents)
                shareInstance.then {
                    ToastUtil.showL(R.string.gamekit_share_success)
                }
                shareInstance.otherwise {
                    println("ShareShareShareShare $it fail")
                }
            }
            // If shareButtonAllowed is set, the button is added with its default icon. Otherwise
            // the first enabled platform, in the order Twitter, Facebook, VK, picks the icon. For
            // example, if Twitter is off and Facebook is on, the Facebook icon is used. If nothing
            // is enabled, button 4 is not added even though its listener was set.
            if (GameKitBridge.remoteConfig.shareButtonAllowed) {
                floatingEntryView.addButton(floatingActionLayout4)
            } else if (GameKitBridge.remoteConfig.isShareToTwitter) {
                floatingEntryView.addButton(floatingActionLayout4)
                floatingActionButton4.setImageResource(R.drawable.gamekit_menu_ico_share_twitter)
            } else if (GameKitBridge.remoteConfig.isShareToFacebook) {
                floatingEntryView.addButton(floatingActionLayout4)
                floatingActionButton4.setImageResource(R.drawable.gamekit_menu_ico_share_facebook)
            } else if (GameKitBridge.remoteConfig.isShareToVK) {
                floatingEntryView.addButton(floatingActionLayout4)
                floatingActionButton4.setImageResource(R.drawable.gamekit_menu_ico_share_vk)
            }

            //Button5
            val floatingActionLayout5 =
                view.findViewById<ConstraintLayout>(R.id.floatingActionLayout5)
            val floatingActionButton5 =
                floatingActionLayout5.findViewById<AppCompatImageButton>(R.id.floatingActionButton5)
            // The unread badge is hidden before the customer service page opens. It shows again on
            // the next open callback if tipsNumber is still above zero.
            floatingActionButton5.setOnClickListener {
                val supportUnread =
                    floatingActionLayout5.findViewById<TextView>(R.id.floatingActionButton5_flag)
                supportUnread.visibility = View.GONE
                GameKitWebActivity.startSelf(activity, WebURLKit.customerServiceUrl)
            }
            // This callback reads tipsNumber again each time it fires, and it looks up layout 5
            // through the shared view field. When the count is zero it hides the badge and clears
            // its text, so an old number never lingers.
            floatingEntryView.registerOpenCallback {
                if (GameKitBridge.remoteConfig.supportAllowed) {
                    val floatingActionLayout5 =
                        view.findViewById<ConstraintLayout>(R.id.floatingActionLayout5)
                    val supportUnread =
                        floatingActionLayout5.findViewById<TextView>(R.id.floatingActionButton5_flag)
                    if (GameKitBridge.baseGameKit.tipsNumber > 0) {
                        supportUnread.visibility = View.VISIBLE
                        supportUnread.text =
                            GameKitBridge.baseGameKit.tipsNumber.toString()
                    } else {
                        supportUnread.visibility = View.GONE
                        supportUnread.text = ""
                    }
                }
            }
            // Sets the badge state when the menu is built. Unlike the open callback, it does not
            // clear the text when the count is zero. Button 5 is added only when support is
            // allowed, but its click listener is attached either way.
            if (GameKitBridge.remoteConfig.supportAllowed) {
                val supportUnread =
                    floatingActionLayout5.findViewById<TextView>(R.id.floatingActionButton5_flag)
                if (GameKitBridge.baseGameKit.tipsNumber > 0) {
                    supportUnread.visibility = View.VISIBLE
                    supportUnread.text =
                        GameKitBridge.baseGameKit.tipsNumber.toString()
                } else {
                    supportUnread.visibility = View.GONE
                }
                floatingEntryView.addButton(floatingActionLayout5)
            }
            // The background image is handed to FloatingEntryView after all the buttons have been
            // registered.
            val menuBackground = view.findViewById<AppCompatImageView>(R.id.gamekit_menu_bg)
            floatingEntryView.setBackgroundView(menuBackground)

        }

        // This runs on every call, both right after a rebuild and when an existing overlay is
        // reused.
        view.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE keeps the overlay attached and laid out, so the next show only flips its
     * visibility. Before the first show this does nothing.
     */
    fun hide() {
        if (this::view.isInitialized)
            view.visibility = View.INVISIBLE
    }
}
