package games.damo.gamekit.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velvanor.sdk.R

import games.damo.gamekit.entities.PhoneAreaItem

/** The phone area codes to choose from (list shared with its owner, which refills it). */
class PhoneAreaCodeAdapter(
    private val context: Context,
    private val list: List<PhoneAreaItem>
) : RecyclerView.Adapter<PhoneAreaCodeAdapter.ViewHolder>() {
    private var itemListener: OnItemClickListener<PhoneAreaItem>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<PhoneAreaItem>) {
        itemListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.gamekit_phonearea_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        PhoneAreaCodeListAdapter.bind(holder.itemView, item)
        holder.itemView.setOnClickListener { itemListener?.onItemClick(it, item) }
    }

    override fun getItemCount(): Int = list.size
}
