/*
 * Shows the payment channels the caller passes in and hands the user's choice back through a
 * promise. A caller goes through the companion's startSelf, which stores the channel list and a
 * new promise in companion state and launches this activity. onCreate then reads that shared state
 * and builds either the channel list or a notice view. Tapping a channel resolves the promise and
 * closes the screen; the close icon or the back key rejects it with "User cancel".
 */
package games.damo.gamekit.android.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.velvanor.sdk.R

import games.damo.gamekit.android.adapter.OnItemClickListener
import games.damo.gamekit.android.adapter.PaymentPackageAdapter
import games.damo.gamekit.android.utils.DisplayUtil
import games.damo.gamekit.android.view.GalleryItemDecoration
import games.damo.gamekit.android.view.IconFontTextView
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.payment.entities.PayChannel
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class GameKitPaymentChannelActivity : GameKitBaseActivity() {

    companion object {
        val TAG: String = GameKitPaymentChannelActivity::class.java.name

        /**
         * Companion state shared between startSelf and the activity instance; onCreate and
         * updateUI read it, so startSelf must have set both before the activity is created.
         */
        private lateinit var channelList: List<PayChannel>
        private lateinit var activityPromise: Promise<PayChannel>

        /**
         * open the payment-related View
         * @return early returns when activityPromise has not been finished, otherwise returned it
         */
        fun startSelf(activity: Activity, channelList: List<PayChannel>):
                PromiseInterface<PayChannel> {
            // The isInitialized check keeps the first call from touching an unset lateinit. Only a
            // still-pending promise blocks a new launch; a resolved or rejected one is simply
            // replaced.
            if (::activityPromise.isInitialized &&
                activityPromise.state == PromiseInterface.PromiseState.PENDING) {
                mdebug("$TAG-startSelf()- activityPromise.state = ${activityPromise.state.name} " +
                        "-> The transaction is in progress. Please do not repeat the operation.")

                val rejectedPromise = Promise<PayChannel>()
                rejectedPromise.reject(
                    Throwable("The transaction is in progress. Please do not repeat the operation.")
                )
                return rejectedPromise
            }

            activityPromise = Promise()

            activity.startActivity(
                Intent().setClass(activity, GameKitPaymentChannelActivity::class.java)
            )

            // Assigned after the launch request; the activity reads it later, in onCreate.
            this.channelList = channelList
            return activityPromise
        }
    }

    private lateinit var channelAdapter: PaymentPackageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.gamekit_pay_gameshop)

        val payGameShop = findViewById<LinearLayout>(R.id.gamekit_pay_game_shop)
        // INVISIBLE keeps the layout space but hides the panel until updateUI or showExceptionUI
        // makes it visible.
        payGameShop.visibility = View.INVISIBLE //hidden but keep the position（unvisible and gone）

        findViewById<IconFontTextView>(R.id.gamekit_close).setOnClickListener {
            onBackKeyClick()
        }

        // An empty list shows the notice view instead of an empty list.
        if(channelList.isNotEmpty()) {
            updateUI()
        } else {
            showExceptionUI()
        }
    }

    private fun showExceptionUI() {
        mdebug("$TAG -> showExceptionUI()")
        val payGameShop = findViewById<LinearLayout>(R.id.gamekit_pay_game_shop)
        payGameShop.visibility = View.VISIBLE

        val payNotice = findViewById<LinearLayout>(R.id.gamekit_pay_notice)
        payNotice.visibility = View.VISIBLE

        findViewById<TextView>(R.id.gamekit_pay_reload).setOnClickListener {
            mdebug("$TAG -> showExceptionUI -> onClick -> reloadPackage()")
        }
    }

    private fun updateUI() {
        val payGameShop = findViewById<LinearLayout>(R.id.gamekit_pay_game_shop)
        payGameShop.visibility = View.VISIBLE

        // The adapter starts with no items; the real list is attached only after the layout
        // manager is chosen.
        channelAdapter = PaymentPackageAdapter(this, emptyList())
        channelAdapter.setOnItemClickListener(
            object : OnItemClickListener<PayChannel> {
                override fun onItemClick(v: View, t: PayChannel) {
                    // Resolving before finish settles the promise, so a later startSelf is not
                    // rejected as a repeat.
                    activityPromise.resolve(t)
                    this@GameKitPaymentChannelActivity.finish()
                }
            }
        )

        // Landscape gets a horizontal list with snap and a gallery decoration. Any other
        // orientation gets a vertical list whose height is fitted to its content.
        when(resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> { // landscape
                LinearSnapHelper().attachToRecyclerView(
                    findViewById(R.id.gamekit_pay_channel_list)
                )

                findViewById<RecyclerView>(R.id.gamekit_pay_channel_list)
                    .addItemDecoration(GalleryItemDecoration())

                findViewById<RecyclerView>(R.id.gamekit_pay_channel_list).apply {
                    layoutManager = LinearLayoutManager(
                        this@GameKitPaymentChannelActivity, LinearLayoutManager.HORIZONTAL, false
                    )
                }
            }
            else -> { // portrait
                findViewById<RecyclerView>(R.id.gamekit_pay_channel_list).apply {
                    layoutManager = LinearLayoutManager(
                        this@GameKitPaymentChannelActivity, LinearLayoutManager.VERTICAL, false
                    )
                }

                val displayMetrics = DisplayUtil.getDisplayMetrics(this@GameKitPaymentChannelActivity)

                // Needed height is 84 dp per channel plus 32 dp, each converted with dip2px. For
                // example, 3 channels come to 3 × 84 + 32 = 284 dp' worth of pixels.
                val neededHeight2Fit = channelList.count() * DisplayUtil.dip2px(84f,
                    displayMetrics.density) +
                    DisplayUtil.dip2px(32f,
                        DisplayUtil.getDisplayMetrics(this@GameKitPaymentChannelActivity)
                            .density)

                // The cap is 66% of screen height, truncated to an integer. For example, 1920 px
                // gives 1267. The list takes the smaller of this and the needed height, and
                // scrolls past it.
                val maxHeight = displayMetrics.heightPixels.times(0.66).toInt()

                findViewById<RecyclerView>(R.id.gamekit_pay_channel_list).layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        if (neededHeight2Fit > maxHeight) maxHeight else neededHeight2Fit
                    )
            }
        }

        // The adapter is attached first, then filled and refreshed.
        findViewById<RecyclerView>(R.id.gamekit_pay_channel_list).adapter = channelAdapter
        channelAdapter.setData(channelList)
        channelAdapter.notifyDataSetChanged()
    }

    /**
     * The back key is always consumed and cancels the payment. Every other key returns false,
     * whatever super returned.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        super.onKeyDown(keyCode, event)
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                onBackKeyClick()
                return true
            }
        }

        return false
    }

    private fun onBackKeyClick() {
        // Rejecting tells the caller the user backed out; finish then closes the screen.
        activityPromise.reject(Throwable("User cancel"))
        finish()
    }

}
