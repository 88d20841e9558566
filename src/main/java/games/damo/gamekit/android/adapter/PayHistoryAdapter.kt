/*
 * Binds a list of payment orders into expandable rows. Each row shows the goods name (with any
 * rewards appended), currency and amount, the formatted pay time, a status, server, role, channel
 * and order id. A copy button puts the order id on the clipboard. Only one row's detail section is
 * open at a time, tracked by openPosition. A tap on a title either collapses that row or rebinds
 * the previously open row before expanding the tapped one.
 */
package games.damo.gamekit.android.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velvanor.sdk.R

import games.damo.gamekit.android.activity.GameKitPayHistoryActivity
import games.damo.gamekit.android.utils.ThemeUtil
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PurchaseStatus

import java.text.SimpleDateFormat
import java.util.Locale

class PayHistoryAdapter(
    var activity: GameKitPayHistoryActivity,
    var data: List<PayOrder>
) : RecyclerView.Adapter<PayHistoryViewHolder?>() {
    private var itemListener: OnItemClickListener<PayOrder>? = null
    /**
     * Index of the row whose detail section is expanded, or -1 when none is. onBindViewHolder
     * reads it so a recycled view shows the right state.
     */
    var openPosition = -1
    fun setOnItemClickListener(listener: OnItemClickListener<PayOrder>) {
        itemListener = listener
    }

    override fun onBindViewHolder(holder: PayHistoryViewHolder, position: Int) {
        val payOrder: PayOrder = data[position]
        // Rewards are appended only when non-empty and not "0": goods "60" with rewards "6" shows
        // "60+6", while rewards "0" shows just "60".
        if (payOrder.virtualGoodsRewards.isNotEmpty() && payOrder.virtualGoodsRewards != "0") {
            holder.packageName.text = payOrder.virtualGoods + "+" + payOrder.virtualGoodsRewards
        } else {
            holder.packageName.text = payOrder.virtualGoods
        }
        holder.price.text = payOrder.currency + "  " + payOrder.amount
        // payTime is read as whole seconds and multiplied by 1000 to get the milliseconds
        // SimpleDateFormat expects, so "1700000000" becomes 1700000000000. It is formatted in the
        // device's default locale and time zone.
        holder.time.text = SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss",
            Locale.getDefault()
        ).format(payOrder.payTime.toLong() * 1000)
        // Only PURCHASED picks the first string; every other status, including any added later,
        // falls to the else branch.
        when (payOrder.channelPurchaseStatus) {
            PurchaseStatus.PURCHASED -> holder.orderStatus.text =
                activity.getString(R.string.gamekit_order_status_completed)

            else -> holder.orderStatus.text =
                activity.getString(R.string.gamekit_order_status_purchased)

        }
        holder.server.text = payOrder.gameServer
        holder.role.text = payOrder.roleName
        holder.payway.text = payOrder.channelName
        holder.orderId.text = payOrder.orderId
        // The listener closes over this row's payOrder, so each rebind replaces it and the copied
        // id always matches the shown row.
        holder.copy.setOnClickListener {
            val clipboardManager =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipdata = ClipData.newPlainText(null, payOrder.orderId)
            clipboardManager.setPrimaryClip(clipdata)
            ToastUtil.showL(activity.getString(R.string.gamekit_order_id) + payOrder.orderId)
        }
        // Both branches are needed, because a recycled holder otherwise keeps the visibility of
        // the row it last showed.
        if (openPosition == position) {
            holder.contentParent.visibility = View.VISIBLE
        } else {
            holder.contentParent.visibility = View.GONE
        }
        // Toggles this row in place, without a full rebind, and moves openPosition to match.
        holder.titleParent.setOnClickListener {
            if (openPosition == position) {
                holder.contentParent.visibility = View.GONE
                openPosition = -1
            } else {
                // Called before openPosition is overwritten, so the old open row is the one
                // rebound and collapsed by the check above.
                notifyItemChanged(openPosition)
                holder.contentParent.visibility = View.VISIBLE
                openPosition = position
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayHistoryViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.gamekit_pay_history_item, parent, false)
        // Views go through ThemeUtil.refreshAllView once when created, not on each bind.
        ThemeUtil.refreshAllView(view)
        return PayHistoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
