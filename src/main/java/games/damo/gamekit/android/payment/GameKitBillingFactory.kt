/*
 * Picks the billing implementation for a pay channel. Google, OneStore, Huawei and Samsung each
 * pass a store-specific class name to ClazzUtil.invokeClass and cast the result to GameKitBilling;
 * every other channel gets a WebBilling.
 */
package games.damo.gamekit.android.payment

import games.damo.gamekit.android.utils.ClazzUtil
import games.damo.gamekit.payment.entities.PayChannelType

class GameKitBillingFactory(var channelType: PayChannelType) {
    /**
     * The when runs again on each read and follows the current value of the mutable channelType;
     * if the call returns something that is not a GameKitBilling, the cast throws.
     */
    val instance: GameKitBilling
        get() {
            return when (channelType) {
                PayChannelType.GOOGLE -> {
                    ClazzUtil.invokeClass("games.damo.gamekit.support.GoogleBilling") as GameKitBilling
                }
                PayChannelType.ONESTORE -> {
                    ClazzUtil.invokeClass("games.damo.gamekit.support.OneStoreBilling") as GameKitBilling
                }
                PayChannelType.HUAWEI -> {
                    ClazzUtil.invokeClass("games.damo.gamekit.support.HuaWeiBilling") as GameKitBilling
                }
                PayChannelType.SAMSUNG -> {
                    ClazzUtil.invokeClass("games.damo.gamekit.support.SamsungBilling") as GameKitBilling
                }
                else -> WebBilling()
            }
        }
}
