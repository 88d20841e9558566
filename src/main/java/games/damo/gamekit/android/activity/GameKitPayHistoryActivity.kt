/*
 * Shows the player's purchase history as a list. onCreate picks a layout from remote config, ties
 * the RecyclerView adapter to the view model's LiveData, then fetches orders. getPayHistory
 * collects the orders and, when the request completes, posts them to the view model on the UI
 * thread, whose observer redraws the list.
 */
package games.damo.gamekit.android.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velvanor.sdk.R
import games.damo.gamekit.android.adapter.OnItemClickListener
import games.damo.gamekit.android.adapter.PayHistoryAdapter
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.view.ResizableImageView
import games.damo.gamekit.android.viewmodel.GameKitViewModel
import games.damo.gamekit.payment.entities.PayOrder

class GameKitPayHistoryActivity : GameKitBaseActivity() {

    private lateinit var adapter: PayHistoryAdapter
    private lateinit var viewModel: GameKitViewModel<List<PayOrder>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the game-style layout gets a background image, loaded by Glide from the remote URL.
        if (GameKitBridge.remoteConfig.isGameStyle) {
            setContentView(R.layout.gamekit_pay_history_custom)
            Glide.with(this)
                .load(GameKitBridge.remoteConfig.gameStyleBackgroundURL)
                .into(findViewById<ResizableImageView>(R.id.custom_bg))
        } else {
            setContentView(R.layout.gamekit_pay_history_default)
        }
        // Init tool bar
        initializeToolBar(getString(R.string.gamekit_recharge_record), null, R.drawable.gamekit_common_head_back_new_black)

        // Update data
        viewModel = ViewModelProvider(this)[GameKitViewModel<List<PayOrder>>()::class.java]
        // This observer is the only path from fetched orders to the screen: each emitted list
        // replaces the adapter's data wholesale and redraws every row.
        viewModel.recentData().observe(this) {
            adapter.data = it
            adapter.notifyDataSetChanged()
        }

        // Display data
        adapter = PayHistoryAdapter(this, listOf())
        adapter.setOnItemClickListener(object : OnItemClickListener<PayOrder> {
            override fun onItemClick(v: View, t: PayOrder) {

            }
        })
        findViewById<RecyclerView>(R.id.gamekit_pay_history_layout).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.gamekit_pay_history_layout).adapter = adapter

        // Display history
        getPayHistory()
    }

    private fun getPayHistory() {
        isShowLoadingOverlay(true)
        // Starts empty, so if the request fails (otherwise does nothing) the view model still
        // receives an empty list and the overlay is cleared.
        var orderList: List<PayOrder> = mutableListOf()
        val task = GameKitBridge.baseGameKit.getHistoryOrders()
        task.then { orders ->
            orderList = orderList + orders
        }
        task.otherwise {}
        task.eventually {
            // Posted to the UI thread because it touches the view model, adapter and overlay.
            runOnUiThread {
                viewModel.updateData(orderList)
                // With one or two orders the first entry starts open: 2 orders give openPosition
                // 0, while 0 or 3 orders leave it unchanged.
                if (orderList.size in 1..2) {
                    adapter.openPosition = 0
                }
                isShowLoadingOverlay(false)
            }
        }
    }
}
