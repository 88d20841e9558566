/*
 * Builds the list of sign-in platforms for an account: the caller's connected entries plus
 * placeholders for unconnected ones, narrowed by PlatformFilter and published as LiveData.
 */
package games.damo.gamekit.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import games.damo.gamekit.android.utils.PlatformFilter
import games.damo.gamekit.entities.PlatformConnectionInfo
import games.damo.gamekit.entities.RevealedPlatform

class AccountInfoViewModel : ViewModel() {

    /**
     * Holds the last result of filter and stays unset until filter first runs.
     */
    private val users = MutableLiveData<List<PlatformConnectionInfo>>()

    fun getUsers(): LiveData<List<PlatformConnectionInfo>> {
        return users
    }


    fun filter(list: List<PlatformConnectionInfo>) {
        val allPlatform = listOf(
            RevealedPlatform.EMAIL,
            RevealedPlatform.PHONE,
            RevealedPlatform.FACEBOOK,
            RevealedPlatform.GOOGLE,
            RevealedPlatform.VK,
            RevealedPlatform.LINE
        )


        var entities: List<PlatformConnectionInfo> = emptyList()
        // Caller entries come first, keeping order and duplicates; placeholders follow in
        // allPlatform order.
        entities = entities + list

        // Add an empty placeholder entry for every platform the user has not connected
        for (platform in allPlatform) {
            val connectInfo = list.filter { it.platform == platform }
            if (connectInfo.size <= 0) {
                entities = entities + PlatformConnectionInfo("", "", platform)
            }
        }

        // Keeps only entries PlatformFilter accepts; e.g. input [GOOGLE] yields GOOGLE, EMAIL,
        // PHONE, FACEBOOK, VK, LINE before this step.
        val filteredEntities = entities.filter { PlatformFilter.filter(it.platform) }

        this.users.value = filteredEntities
    }
}
