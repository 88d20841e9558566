/*
 * Builds rows for an AdapterView list of LoginHistory entries through the BaseAdapter contract,
 * using the same icon, active-session and name rules as the RecyclerView adapter. The caller must
 * register a click listener with setOnItemClickListener, and getView attaches it to every row. The
 * last row is inflated from a separate layout. Each getView call inflates a fresh view and
 * restyles it with ThemeUtil.refreshAllView.
 */
package games.damo.gamekit.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velvanor.sdk.R
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.PhoneUtil
import games.damo.gamekit.android.utils.ThemeUtil
import games.damo.gamekit.entities.LoginHistory
import games.damo.gamekit.entities.RevealedPlatform

class LoginHistoryListAdapter(var activity: Context, var data: List<LoginHistory>) :
    BaseAdapter() {

    private lateinit var itemListener: OnItemClickListener<LoginHistory>

    fun setOnItemClickListener(listener: OnItemClickListener<LoginHistory>) {
        itemListener = listener
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The last row uses the "other account" layout
        val view: View = if (position == count - 1)
            LayoutInflater.from(activity).inflate(R.layout.gamekit_login_history_item_other, parent, false)
        else
            LayoutInflater.from(activity).inflate(R.layout.gamekit_login_history_item, parent, false)
        ThemeUtil.refreshAllView(view)
        val item: LoginHistory = data[position]
        // The listener is attached before the early return, so rows whose uuid is "0" can still be
        // clicked.
        view.setOnClickListener {
            itemListener.onItemClick(it, item)
        }
        // Entries whose uuid is "0" skip the icon, date and name steps and keep the inflated
        // layout unchanged.
        if (item.uuid == "0") {
            return view
        }
        val loginType = item.platform.platform
        val iconName =
            if (RevealedPlatform.DEVICE == item.platform) "gamekit_float_icon" else "gamekit_common_logo_$loginType"
        val iconId: Int =
            activity.resources.getIdentifier(iconName, "drawable", activity.packageName)
        // The tag is hidden on every filled row, unlike the RecyclerView adapter, which shows it
        // on selectable rows.
        view.findViewById<TextView>(R.id.gamekit_login_history_tag).visibility = View.GONE
        // For the active, unexpired session the date view shows the logged-in text, and for every
        // other row it is hidden.
        if (GameKitBridge.baseGameKit.currentPlayer?.platform == item.platform && GameKitBridge.baseGameKit.currentPlayer?.playerId == item.playerId && !GameKitBridge.baseGameKit.currentPlayer?.isExpired!!) {
            view.findViewById<TextView>(R.id.gamekit_login_history_recent_date).text =
                activity.resources.getString(R.string.gamekit_loggined)
            view.findViewById<TextView>(R.id.gamekit_login_history_recent_date).visibility =
                View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.gamekit_login_history_recent_date).visibility =
                View.GONE
        }
        // No reset branch is needed because the view was just inflated, and a 0 id keeps the
        // layout's own background.
        if (iconId != 0)
            view.findViewById<ImageView>(R.id.gamekit_login_history_icon).background =
                ContextCompat.getDrawable(activity, iconId)
        view.findViewById<TextView>(R.id.gamekit_login_history_account).text = getDisplayName(item)
        return view
    }


    private fun getDisplayName(loginHistory: LoginHistory): String {
        return when (loginHistory.platform) {
            RevealedPlatform.DEVICE -> activity.resources.getString(R.string.gamekit_guest)
            RevealedPlatform.PHONE -> PhoneUtil.phoneFormat(loginHistory.nickname)
            else -> loginHistory.nickname
        }
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    /**
     * Ids are only positions, so the same entry gets a different id if data is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }
}
