/*
 * Fills a RecyclerView with one row per LoginHistory entry, using MyViewHolder to hold the row
 * views. The hosting activity supplies the data list and, through setOnItemClickListener, the
 * callback that onBindViewHolder attaches to each selectable row. Each bind reads the current
 * player from GameKitBridge to decide whether that row is the active session.
 */
package games.damo.gamekit.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvanor.sdk.R
import games.damo.gamekit.android.activity.GameKitLoginHistoryActivity
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.PhoneUtil
import games.damo.gamekit.entities.LoginHistory
import games.damo.gamekit.entities.RevealedPlatform
import java.text.SimpleDateFormat
import java.util.Locale

class LoginHistoryAdapter(
    var activity: GameKitLoginHistoryActivity,
    var data: List<LoginHistory>
) :
    RecyclerView.Adapter<MyViewHolder>() {

    /**
     * Must be set through setOnItemClickListener before a selectable row is tapped, because the
     * click handler reads it.
     */
    private lateinit var itemListener: OnItemClickListener<LoginHistory>

    fun setOnItemClickListener(listener: OnItemClickListener<LoginHistory>) {
        itemListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.gamekit_login_history_item, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val loginHistory: LoginHistory = data[position]
        val loginType = loginHistory.platform.platform
        // Device logins use one fixed icon, and other logins build the name from the platform
        // string, so a platform value "abc" looks up the drawable "gamekit_common_logo_abc".
        val iconName: String =
            if (RevealedPlatform.DEVICE == loginHistory.platform) "gamekit_float_icon" else "gamekit_common_logo_$loginType"
        // getIdentifier returns 0 when no drawable has that name, and the icon is then cleared
        // below.
        val iconId: Int =
            activity.resources.getIdentifier(iconName, "drawable", activity.packageName)
        // The current, still valid session is shown as logged in and can't be picked again
        if (GameKitBridge.baseGameKit.currentPlayer?.platform == loginHistory.platform && GameKitBridge.baseGameKit.currentPlayer?.playerId == loginHistory.playerId && !GameKitBridge.baseGameKit.currentPlayer?.isExpired!!) {
            holder.textTime.text = activity.resources.getString(R.string.gamekit_loggined)
            holder.tag.visibility = View.GONE
            // An empty handler replaces any listener a recycled holder had, so tapping the active
            // session does nothing.
            holder.itemLayout.setOnClickListener { }
        } else {
            // lastLoginTime holds seconds, and multiplying by 1000 gives the milliseconds
            // SimpleDateFormat expects, so 60 becomes 60000.
            holder.textTime.text = SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss",
                Locale.getDefault()
            ).format(
                loginHistory.lastLoginTime.toLong() * 1000
            )
            holder.tag.visibility = View.VISIBLE
            holder.itemLayout.setOnClickListener {
                itemListener.onItemClick(it, loginHistory)
            }
        }
        // Setting null when no drawable was found clears any icon left over from a recycled
        // holder.
        holder.icon.background = if (iconId != 0) ContextCompat.getDrawable(activity, iconId) else null
        holder.textName.text = getDisplayName(loginHistory)
    }


    /**
     * Guests show a fixed string, phone logins pass the nickname through PhoneUtil.phoneFormat,
     * and every other platform shows the nickname unchanged.
     */
    private fun getDisplayName(loginHistory: LoginHistory): String {
        return when (loginHistory.platform) {
            RevealedPlatform.DEVICE -> activity.resources.getString(R.string.gamekit_guest)
            RevealedPlatform.PHONE -> PhoneUtil.phoneFormat(loginHistory.nickname)
            else -> loginHistory.nickname
        }
    }
}
