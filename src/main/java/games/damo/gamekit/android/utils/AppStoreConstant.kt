/*
 * Holds the lowercase string names of the four supported app stores.
 */
package games.damo.gamekit.android.utils

class AppStoreConstant {
    companion object {
        const val GOOGLE = "google"
        const val ONESTORE = "onestore"
        const val HUAWEI = "huawei"
        const val SAMSUNG = "samsung"
    }
}
