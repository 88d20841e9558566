package games.damo.gamekit.android.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velvanor.sdk.R

import games.damo.gamekit.android.activity.GameKitPaymentChannelActivity
import games.damo.gamekit.payment.entities.PayChannel

/** The payment channels to choose from: the channel's icon (drawable `gamekit_pay_channel_<code>`) and code. */
class PaymentPackageAdapter(
    private val activity: GameKitPaymentChannelActivity,
    data: List<PayChannel>
) : RecyclerView.Adapter<PaymentGameShopViewHolder>() {
    private var channels: List<PayChannel> = data
    private var itemListener: OnItemClickListener<PayChannel>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<PayChannel>) {
        itemListener = listener
    }

    fun setData(data: List<PayChannel>) {
        channels = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentGameShopViewHolder {
        val v = LayoutInflater.from(activity).inflate(R.layout.gamekit_payment_package_item, parent, false)
        return PaymentGameShopViewHolder(v)
    }

    override fun onBindViewHolder(holder: PaymentGameShopViewHolder, position: Int) {
        val channel = channels[position]
        val iconId = activity.resources.getIdentifier(
            "gamekit_pay_channel_" + channel.code.lowercase(), "drawable", activity.packageName
        )
        if (iconId != 0) holder.payWayBg.setImageResource(iconId) else holder.payWayBg.setImageDrawable(null)
        holder.payWayName.text = channel.code
        holder.layout.setOnClickListener { itemListener?.onItemClick(it, channel) }
    }

    override fun getItemCount(): Int {
        return channels.size
    }
}
