/*
 * Supplies rows for a list of PayCountry shown by GameKitPaymentChannelActivity. Each row inflates
 * gamekit_payment_country_item into a PaymentCountryViewHolder, and the row count follows the size
 * of data.
 */
package games.damo.gamekit.android.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velvanor.sdk.R

import games.damo.gamekit.android.activity.GameKitPaymentChannelActivity
import games.damo.gamekit.payment.entities.PayCountry

class PaymentCountryAdapter(
    var activity: GameKitPaymentChannelActivity,
    var data: List<PayCountry>
) : RecyclerView.Adapter<PaymentCountryViewHolder?>() {
    private var itemListener: OnItemClickListener<PayCountry>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<PayCountry>) {
        itemListener = listener
    }

    override fun onBindViewHolder(holder: PaymentCountryViewHolder, position: Int) {
        val payCountry = data[position]
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PaymentCountryViewHolder {
        // Inflating with the parent but attachToRoot false lets the row take its layout params
        // from the RecyclerView, which attaches it itself.
        val v = LayoutInflater.from(activity)
            .inflate(R.layout.gamekit_payment_country_item, parent, false)
        return PaymentCountryViewHolder(v)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
