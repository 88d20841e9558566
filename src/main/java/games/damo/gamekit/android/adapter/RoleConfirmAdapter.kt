package games.damo.gamekit.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import games.damo.gamekit.android.activity.GameKitLoginHistoryActivity
import games.damo.gamekit.entities.GameRole

/** The game roles of an account, shown for confirmation before logging in to it: role name, then server. */
class RoleConfirmAdapter(
    private val activity: GameKitLoginHistoryActivity,
    private val roles: MutableList<GameRole>
) : RecyclerView.Adapter<RoleConfirmAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val role = roles[position]
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = role.roleName
        holder.itemView.findViewById<TextView>(android.R.id.text2).text = role.serverName.ifEmpty { role.serverID }
    }

    override fun getItemCount(): Int = roles.size
}
