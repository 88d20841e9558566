/*
 * Shows an account-switching screen that lists past logins and hands back, through a shared
 * promise, the player who logs in from it. startSelf replaces the companion promise and starts the
 * activity. onCreate picks a layout, sets up the toolbar, observes the view model and starts
 * loading history. Tapping an entry either opens a role confirmation panel or goes straight to the
 * login screen. A successful login resolves the promise and closes this screen, while the back key
 * rejects it only when the screen was started with isBack true.
 */
package games.damo.gamekit.android.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velvanor.sdk.R

import games.damo.gamekit.android.adapter.LoginHistoryAdapter
import games.damo.gamekit.android.adapter.OnItemClickListener
import games.damo.gamekit.android.adapter.RoleConfirmAdapter
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.view.ResizableImageView
import games.damo.gamekit.android.viewmodel.LoginHistoryViewModel
import games.damo.gamekit.entities.LoginHistory
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.RevealedPlatform
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class GameKitLoginHistoryActivity : GameKitBaseActivity() {
    private lateinit var adapter: LoginHistoryAdapter

    private lateinit var viewModel: LoginHistoryViewModel

    companion object {
        /**
         * Held in the companion, so it is shared by every instance. Each startSelf call replaces
         * it, so only the caller of the most recent start gets resolved or rejected.
         */
        private var activityPromise:Promise<Player> = Promise()
        /**
         * With isBack false the toolbar gets no back icon and the back key is swallowed, so the
         * user must pick an account or log in.
         */
        fun startSelf(activity: Activity, isBack:Boolean = true):PromiseInterface<Player>{
            activityPromise = Promise<Player>()
            val intent = Intent(activity, GameKitLoginHistoryActivity::class.java)
            intent.putExtra("isBack", isBack)

            activity.startActivity(intent)
            return activityPromise
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (GameKitBridge.remoteConfig.isGameStyle){
            setContentView(R.layout.gamekit_login_history_custom)
            val imageView = findViewById<ResizableImageView>(R.id.custom_bg)
            Glide.with(this)
                .load(GameKitBridge.remoteConfig.gameStyleBackgroundURL)
                .into(imageView)
        }else{
            setContentView(R.layout.gamekit_login_history_default)
        }
        // A missing extra counts as true, matching the default of startSelf.
        if(intent.getBooleanExtra("isBack",true)){
            initializeToolBar(getString(R.string.gamekit_switchaccount),{ onBackKeyClicked() },R.drawable.gamekit_common_head_back_new_black)
        }else{
            initializeToolBar(getString(R.string.gamekit_switchaccount),{ onBackKeyClicked() },0)
        }
        // The right toolbar button opens a fresh login with no platform preselected.
        initializeRightButtonForToolbar(R.drawable.gamekit_history_change_user,{ jump() })

        viewModel = ViewModelProvider(this).get(LoginHistoryViewModel::class.java)

        // Each list the view model emits replaces the adapter contents and clears the loading
        // overlay.
        viewModel.recentUser().observe(this, Observer {
            updateUI(it)
        })

        getLoginHistory()

        adapter = LoginHistoryAdapter(this, listOf())
        adapter.setOnItemClickListener(object : OnItemClickListener<LoginHistory> {
            override fun onItemClick(v: View, t: LoginHistory) {
                mdebug("adapter.setOnItemClickListener ------------" +t.playerId)
                // An entry with one or more game roles first asks the user to confirm before
                // logging in.
                if (t.gameRoles.size > 0 ){
                    showRoleConfirmView(t)
                }else{
                    jumpLogin(t)
                }
            }
        })

        val historyList = findViewById<RecyclerView>(R.id.gamekit_login_history_layout)
        historyList.layoutManager = LinearLayoutManager(this)
        val recyclerview = findViewById<RecyclerView>(R.id.gamekit_login_history_layout)
        recyclerview.adapter = adapter
        initPopWindow()
    }

    private fun initPopWindow() {

    }


    private fun getLoginHistory(){
        isShowLoadingOverlay(true)
        // Starts empty, so if the then block never runs, the view model receives an empty list.
        var tempList:List<LoginHistory> = ArrayList()
        val historyAccounts = GameKitBridge.baseGameKit.getHistoryAccounts()
        historyAccounts.then { _, histories ->
            tempList = tempList + histories
            mdebug("loadHistoryInfoByServer list.size() - > " + tempList.size)
            mdebug("loadHistoryInfoByServer list.size() - >  -> " + Thread.currentThread().name)
        }
        historyAccounts.otherwise { _, throwable ->
            mdebug("loadHistoryInfoByServer - > " + throwable.message)
            mdebug("loadHistoryInfoByServer - >  -> " + Thread.currentThread().name)
        }
        // Posts to the UI thread before touching the view model and overlay, since the callbacks
        // log their thread name and may run off the main thread.
        historyAccounts.eventually {
            runOnUiThread {
                viewModel.updateData(tempList)
                isShowLoadingOverlay(false)
            }
        }
    }

    private fun jump() {
        // Passing null leaves the login screen to offer every sign-in method.
        val loginPromise = GameKitLoginActivity.startSelf(this, null)
        // Only a successful login reaches the caller of this screen; the screen then closes.
        loginPromise.then { _, player ->
            activityPromise.resolve(player)
            finish()
        }
        // A failed or cancelled login leaves this screen open
        loginPromise.otherwise { _, _ -> }
    }
    private fun showRoleConfirmView(data:LoginHistory){
        val roles = data.gameRoles
        val roleAdapter = RoleConfirmAdapter(this,roles)
        findViewById<RecyclerView>(R.id.gamekit_role_confirm_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.gamekit_role_confirm_list).adapter = roleAdapter
        // In landscape the role list is capped at the 120dp dimension. Reassigning its own
        // layoutParams makes the view apply the changed height.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            findViewById<RecyclerView>(R.id.gamekit_role_confirm_list).layoutParams.height = resources.getDimension(R.dimen.gamekit_dimen_120dp).toInt()
            findViewById<RecyclerView>(R.id.gamekit_role_confirm_list).layoutParams =  findViewById<RecyclerView>(R.id.gamekit_role_confirm_list).layoutParams
        }
        findViewById<RelativeLayout>(R.id.gamekit_role_parent).visibility = View.VISIBLE
        // Tapping the dimmed backdrop hides the panel without logging in.
        findViewById<View>(R.id.gamekit_role_confirm_blackview).setOnClickListener {
            findViewById<RelativeLayout>(R.id.gamekit_role_parent).visibility = View.GONE
        }
        // Confirming logs in with the whole history entry, not with a chosen role.
        findViewById<AppCompatButton>(R.id.gamekit_role_confirm_button).setOnClickListener {
            jumpLogin(data)
        }

    }
    private fun jumpLogin(data:LoginHistory){
        // Email and phone logins are prefilled with the stored account name
        val loginPromise = if (data.platform == RevealedPlatform.EMAIL || data.platform == RevealedPlatform.PHONE)
            GameKitLoginActivity.startSelf(this, data.platform, data.nickname)
        else
            GameKitLoginActivity.startSelf(this, data.platform)
        // On success the player goes to whoever started this screen, and the screen finishes.
        loginPromise.then { _, player ->
            activityPromise.resolve(player)
            finish()
        }
    }

    private fun updateUI(list: List<LoginHistory>) {
        // Swaps in the whole list and redraws every row.
        adapter.data = list
        adapter.notifyDataSetChanged()
        isShowLoadingOverlay(false)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed here, even when onBackKeyClicked does nothing because isBack is
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKeyClicked()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun onBackKeyClicked(){
        if (this.intent.getBooleanExtra("isBack",true)) {
            // The caller sees this rejection with the message "User cancel".
            activityPromise.reject(Throwable("User cancel"))
            finish()
        }

    }
}
