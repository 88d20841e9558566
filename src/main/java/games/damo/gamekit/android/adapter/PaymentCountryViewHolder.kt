/*
 * Caches a country row's views: the row root as layout, plus the flag image, name text and radio
 * button, all found by id in init when the holder is made.
 */
package games.damo.gamekit.android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvanor.sdk.R

class PaymentCountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var layout: View
    var localeFlag: ImageView
    var localeName: TextView
    var radioButton: RadioButton

    init {
        layout = itemView
        localeFlag = itemView.findViewById(R.id.gamekit_pay_selectlocale_flag)
        localeName = itemView.findViewById(R.id.gamekit_pay_selectlocale_name)
        radioButton = itemView.findViewById(R.id.gamekit_pay_selectlocale_radio)
    }
}
