/*
 * Shows the account from the newest saved login, lets the player log in with it or open login
 * selection, and opens a dropdown of other saved accounts. onCreate gets the host activity,
 * onViewCreated wires the buttons and calls getLoginHistory, and that call loads history
 * asynchronously and fills the header through setCurrentUI. currentHistory is the account the
 * submit button acts on. Each call to setCurrentUI replaces it, whether it comes from the first
 * load or a popup pick. The adapter exists only when more than one entry loads, and showHistory
 * relies on that.
 */
package games.damo.gamekit.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.velvanor.sdk.R

import games.damo.gamekit.android.activity.GameKitFragmentLoginActivity
import games.damo.gamekit.android.adapter.LoginHistoryListAdapter
import games.damo.gamekit.android.adapter.OnItemClickListener
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.PhoneUtil
import games.damo.gamekit.android.utils.ThemeUtil
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.IconFontTextView
import games.damo.gamekit.entities.LoginHistory
import games.damo.gamekit.entities.RevealedPlatform
import games.damo.gamekit.logging.mdebug

/**
 * 登录历史界面
 */
class GameKitLoginHistoryFragment : GameKitBaseFragment() {

    lateinit var gameKitFragmentLoginActivity: GameKitFragmentLoginActivity
    /**
     * Set in onCreate from the host intent's "isBack" extra, defaulting to true when the extra is
     * absent.
     */
    private var isBack = true
    /**
     * Assigned only when history has two or more entries. showHistory reads it, and it is
     * reachable only through the header listener attached in that same branch.
     */
    lateinit var adapter: LoginHistoryListAdapter
    /**
     * Null until history loads with at least one entry, so the submit button does nothing before
     * then.
     */
    private var currentHistory: LoginHistory? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a GameKitFragmentLoginActivity, otherwise this cast throws.
        gameKitFragmentLoginActivity = (lifecycleActivity as GameKitFragmentLoginActivity)
        isBack = gameKitFragmentLoginActivity.intent.getBooleanExtra("isBack", true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.gamekit_login_fragment_history, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the flag held on the GameKitFragmentLoginActivity class, not this fragment's
        // isBack field.
        if (!GameKitFragmentLoginActivity.isBack) {
            //隐藏返回和关闭按钮
            requireView().findViewById<IconFontTextView>(R.id.gamekit_back).visibility = View.GONE
            requireView().findViewById<IconFontTextView>(R.id.gamekit_close).visibility =
                View.GONE
        }
        requireView().findViewById<AppCompatButton>(R.id.gamekit_submit).setOnClickListener {
            mdebug("buttonOnClick -> R.id.gamekit_submit ")
            //判断点击登录是否是当前登录或有效登录
            if (currentHistory == null) return@setOnClickListener
            val currentPlayer = GameKitBridge.baseGameKit.currentPlayer
            // Logs in unless the chosen entry is the current, unexpired player. If currentPlayer
            // is null, the platform comparison is already true, so the `!!` is never reached and
            // the login proceeds.
            if (currentPlayer?.platform != currentHistory!!.platform ||
                currentPlayer?.playerId != currentHistory!!.playerId || currentPlayer!!.isExpired
            ) {
                gameKitFragmentLoginActivity.loginByLoginHistory(
                    currentHistory!!
                )
            } else {
                ToastUtil.showL(R.string.gamekit_switch_other_account)

            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.gamekit_login_select)
            .setOnClickListener {
                mdebug("buttonOnClick -> R.id.gamekit_login_select ")
                 gameKitFragmentLoginActivity.toLoginSelect()
            }
        getLoginHistory()

    }


    private fun getLoginHistory() {
        val list = arrayListOf<LoginHistory>()
        // then appends results and otherwise only logs, and eventually runs after either. On
        // failure the list stays empty and the UI is left untouched.
        val loginHistoryDefer = GameKitBridge.baseGameKit.getHistoryAccounts()
        loginHistoryDefer.then {
            list.addAll(it);
            mdebug("loadHistoryInfoByServer list.size() - > " + list.size)
            mdebug("loadHistoryInfoByServer list.size() - >  -> " + Thread.currentThread().name)
        }
        loginHistoryDefer.otherwise {
            mdebug("loadHistoryInfoByServer - > " + it.message)
            mdebug("loadHistoryInfoByServer - >  -> " + Thread.currentThread().name)
        }
        loginHistoryDefer.eventually {
            // The deferred callbacks may run off the main thread, so view work is posted to the UI
            // thread. The null check skips it if the fragment has been detached.
            gameKitFragmentLoginActivity.runOnUiThread {
                if (lifecycleActivity != null && list.size > 0) {
                    // The first entry is treated as the most recent and shown in the header. It
                    // also stays in the popup list.
                    setCurrentUI(list[0])//设置最新的UI
                    // With one entry, no adapter or header listener is created, so the popup
                    // cannot open. With three entries, the sentinel makes four rows.
                    if (list.size > 1) {
                        val loginHistory = LoginHistory()
                        // The uuid "0" marks this appended row. showHistory's item click
                        // recognizes it and routes to login selection instead of selecting an
                        // account.
                        loginHistory.uuid = 0.toString()
                        list.add(loginHistory)

                        adapter =
                            LoginHistoryListAdapter(
                                lifecycleActivity!!,
                                list
                            )
                        requireView().findViewById<RelativeLayout>(R.id.gamekit_history_current)
                            .setOnClickListener {
                                showHistory() //点击 展示历史列表
                            }
                    }
                }
            }
        }
    }

    internal fun setCurrentUI(loginHistory: LoginHistory) {
        currentHistory = loginHistory
        val platform: String = loginHistory.platform.platform

        // Device accounts use the float icon. Others look up a drawable named after the platform
        // string.
        val iconName: String = if (RevealedPlatform.DEVICE == loginHistory.platform) {
            "gamekit_float_icon"
        } else {
            "gamekit_common_logo_$platform"
        }
        val iconId: Int? =
            lifecycleActivity?.resources?.getIdentifier(
                iconName,
                "drawable",
                lifecycleActivity?.packageName
            )
        // getIdentifier returns 0 when no drawable matches, and the result is null when the
        // activity is detached. Both cases clear the icon.
        if (iconId != null && iconId != 0) {
            requireView().findViewById<ImageView>(R.id.gamekit_login_history_icon)
                .background = lifecycleActivity?.let {
                ContextCompat.getDrawable(
                    it,
                    iconId
                )
            }
        } else {
            requireView().findViewById<ImageView>(R.id.gamekit_login_history_icon).background = null
        }
        val historyAccount = requireView().findViewById<TextView>(R.id.gamekit_login_history_account)
        historyAccount.text = getDisplayName(loginHistory)
        // This is the same match as the submit check. The "logged in" label shows only for the
        // current, unexpired player and is hidden otherwise.
        if (GameKitBridge.baseGameKit.currentPlayer?.platform == loginHistory.platform
            && GameKitBridge.baseGameKit.currentPlayer?.playerId == loginHistory.playerId
            && !GameKitBridge.baseGameKit.currentPlayer!!.isExpired
        ) {
            requireView().findViewById<TextView>(R.id.gamekit_login_history_recent_date).text = lifecycleActivity!!.resources.getString(R.string.gamekit_loggined)
            requireView().findViewById<TextView>(R.id.gamekit_login_history_recent_date).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.gamekit_login_history_recent_date).visibility =
                View.GONE
        }
    }

    private fun getDisplayName(loginHistory: LoginHistory): String? {
        // Guests show a localized guest label and phone accounts a formatted number. Others show
        // the raw nickname, which can be null, as can the guest label once detached.
        return when (loginHistory.platform) {
            RevealedPlatform.DEVICE -> lifecycleActivity?.resources?.getString(R.string.gamekit_guest)
            RevealedPlatform.PHONE -> PhoneUtil.phoneFormat(loginHistory.nickname)
            else -> loginHistory.nickname
        }
    }

    internal fun showHistory() {
        // A new popup view and window are built on every call, but they all share the one adapter.
        val popView: View = LayoutInflater.from(lifecycleActivity!!)
            .inflate(R.layout.gamekit_pop_login_history, null, false)
        val listView = popView.findViewById<ListView>(R.id.gamekit_history_list);
        listView.adapter = adapter
        ThemeUtil.refreshAllView(popView)
        // 创建PopupWindow对象
        val pop = PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // The listener is replaced each time so that it dismisses the popup window created in this
        // call.
        adapter.setOnItemClickListener(object : OnItemClickListener<LoginHistory> {
            override fun onItemClick(v: View, t: LoginHistory) {
                if (t.uuid == 0.toString()) {
                    gameKitFragmentLoginActivity.toLoginSelect()
                } else {
                    setCurrentUI(t)
                }
                pop.dismiss()
            }
        })
        // The y offset is negative, so the popup is shifted up from the header by the
        // gamekit_dimen_64dp dimension, truncated to whole pixels.
        pop.showAsDropDown(
            requireView().findViewById<RelativeLayout>(R.id.gamekit_history_current),
            0,
            -resources.getDimension(R.dimen.gamekit_dimen_64dp).toInt()
        )
    }
}
