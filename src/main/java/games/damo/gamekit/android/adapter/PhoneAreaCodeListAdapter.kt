package games.damo.gamekit.android.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.velvanor.sdk.R

import games.damo.gamekit.entities.PhoneAreaItem

import java.util.Locale

/** The phone area codes of a drop-down list (list shared with its owner, which refills it). */
class PhoneAreaCodeListAdapter(
    private val context: Context,
    private val list: MutableList<PhoneAreaItem>
) : BaseAdapter() {
    private var itemListener: OnItemClickListener<PhoneAreaItem>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<PhoneAreaItem>) {
        itemListener = listener
    }

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): PhoneAreaItem = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.gamekit_phonearea_item, parent, false)
        val item = list[position]
        bind(view, item)
        view.setOnClickListener { itemListener?.onItemClick(it, item) }
        return view
    }

    companion object {
        /** A row: the country's flag (asset `<country code>.png`), its name and `+code`. */
        fun bind(view: View, item: PhoneAreaItem) {
            val flag = view.findViewById<ImageView>(R.id.gamekit_phonearea_item_flag)
            flag.setImageBitmap(
                runCatching {
                    view.context.assets.open(item.countryCode.lowercase(Locale.getDefault()) + ".png")
                        .use { BitmapFactory.decodeStream(it) }
                }.getOrNull()
            )
            view.findViewById<TextView>(R.id.gamekit_phonearea_item_name).text = item.countryName
            view.findViewById<TextView>(R.id.gamekit_phonearea_item_code).text = "+${item.code}"
        }
    }
}
