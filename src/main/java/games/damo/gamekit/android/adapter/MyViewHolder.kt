/*
 * Holds the four row views of the login history item layout. They are looked up once per holder,
 * so LoginHistoryAdapter's binding only sets their content.
 */
package games.damo.gamekit.android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvanor.sdk.R

/**
 * itemLayout is the row root, and the adapter sets its click handler there.
 */
class MyViewHolder(var itemLayout: View) :
    RecyclerView.ViewHolder(itemLayout) {

    var icon: ImageView = itemView.findViewById(R.id.gamekit_login_history_icon)
    var textName: TextView = itemView.findViewById(R.id.gamekit_login_history_account)
    var textTime: TextView = itemView.findViewById(R.id.gamekit_login_history_recent_date)
    var tag: TextView = itemView.findViewById(R.id.gamekit_login_history_tag)
}
