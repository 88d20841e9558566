/*
 * Publishes the selected payment country as LiveData, empty until the first updateCurrentCountry
 * call.
 */
package games.damo.gamekit.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import games.damo.gamekit.payment.entities.PayCountry

class PaymentGameShopViewModel : ViewModel() {

    /**
     * Nullable type, yet the setter below only accepts non-null countries.
     */
    private val currentCountry: MutableLiveData<PayCountry?> = MutableLiveData()

    fun currentCountry(): LiveData<PayCountry?> {
        return currentCountry
    }

    fun updateCurrentCountry(country: PayCountry) {
        // Must run on the main thread.
        currentCountry.value = country
    }
}
