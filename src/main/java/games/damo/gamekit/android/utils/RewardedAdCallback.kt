/*
 * Receives rewarded ad events; only the failure event carries a message.
 */
package games.damo.gamekit.android.utils

interface RewardedAdCallback {
    fun onRewardedAdFailed(errorMessage: String)
    fun onRewardedAdLoaded()
    fun onRewardedAdOpened()
    fun onRewardedAdReward()
    fun onRewardedAdClosed()
}
