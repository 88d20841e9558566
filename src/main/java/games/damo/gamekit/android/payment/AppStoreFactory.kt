/*
 * Maps a store code to a GameKitBilling object, fetched by class name through
 * ClazzUtil.invokeClass.
 */
package games.damo.gamekit.android.payment

import games.damo.gamekit.android.utils.ClazzUtil

internal class AppStoreFactory(
    var appStoreCode: String,
) {
    fun getInstance(): GameKitBilling {
        // Matching is exact and case-sensitive, so "Google" or an unlisted code yields null.
        val instance = when(appStoreCode) {
            "google" ->  ClazzUtil.invokeClass("games.damo.gamekit.support.GoogleBilling")
            "huawei" -> ClazzUtil.invokeClass("games.damo.gamekit.support.HuaWeiBilling")
            "samsung" -> ClazzUtil.invokeClass("games.damo.gamekit.support.SamsungBilling")
            "onestore" -> ClazzUtil.invokeClass("games.damo.gamekit.support.OneStoreBilling")
            else -> null
        }
        // Null becomes an exception naming the code, and any other non-GameKitBilling result fails
        // the cast.
        return (instance ?: throw Exception("Not support store: $appStoreCode")) as GameKitBilling
    }
}
