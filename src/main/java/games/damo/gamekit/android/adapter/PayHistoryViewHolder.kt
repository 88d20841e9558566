/*
 * Holds the views of one pay history row, looked up by id once when the holder is created so
 * binding does not search the view tree again. titleParent is the tappable header, and
 * contentParent is the detail block that PayHistoryAdapter shows or hides.
 */
package games.damo.gamekit.android.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvanor.sdk.R

@Suppress(
    "SpellCheckingInspection",
    "NonAsciiCharacters",
    "PropertyName"
)
class PayHistoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    var packageName: TextView = v.findViewById(R.id.gamekit_pay_name)
    var price: TextView = v.findViewById(R.id.gamekit_pay_price)
    var time: TextView = v.findViewById(R.id.gamekit_pay_time)
    var orderStatus: TextView = v.findViewById(R.id.gamekit_pay_orderstatus)
    var server: TextView = v.findViewById(R.id.gamekit_pay_server)
    var role: TextView = v.findViewById(R.id.gamekit_pay_role)
    var payway: TextView = v.findViewById(R.id.gamekit_pay_payway)
    var orderId: TextView = v.findViewById(R.id.gamekit_pay_id)
    var copy: TextView = v.findViewById(R.id.gamekit_pay_copy)
    /**
     * Parent of the detail rows; its visibility alone decides whether a row is expanded.
     */
    var contentParent: LinearLayout = v.findViewById(R.id.gamekit_pay_content_parent)
    var titleParent: RelativeLayout = v.findViewById(R.id.gamekit_pay_title_parent)

}
