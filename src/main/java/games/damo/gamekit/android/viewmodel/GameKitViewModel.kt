/*
 * Keeps the latest value of any type T in LiveData, replaced by updateData.
 */
package games.damo.gamekit.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GameKitViewModel<T : Any?> : ViewModel() {
    private val recentData: MutableLiveData<T> = MutableLiveData<T>()

    fun recentData(): LiveData<T> = recentData

    fun updateData(data: T) {
        // A null argument throws NullPointerException here.
        recentData.value = data!!
    }
}
