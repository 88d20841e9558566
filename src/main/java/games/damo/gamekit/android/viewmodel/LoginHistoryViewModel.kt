/*
 * Publishes the login history list as LiveData; updateData replaces it and observers receive each
 * new list.
 */
package games.damo.gamekit.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import games.damo.gamekit.entities.LoginHistory

class LoginHistoryViewModel : ViewModel() {

    private val recentUser: MutableLiveData<List<LoginHistory>> = MutableLiveData()

    fun recentUser(): LiveData<List<LoginHistory>> {
        return recentUser
    }

    fun updateData(list: List<LoginHistory>) {
        // Setting value must happen on the main thread.
        recentUser.value = list
    }


}
