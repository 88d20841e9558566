/*
 * Keeps one payment channel row's root view, its channel image and its name text, each found once
 * by id at construction.
 */
package games.damo.gamekit.android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvanor.sdk.R

class PaymentGameShopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var layout: View = itemView
    var payWayBg: ImageView
    var payWayName: TextView

    init {
        payWayBg = itemView.findViewById(R.id.gamekit_payment_package_item_channel_img)
        payWayName = itemView.findViewById(R.id.gamekit_payment_package_item_channel_name)
    }
}
