/*
 * Enumerates payment channels by lowercase name and maps a channel string back to its entry.
 */
package games.damo.gamekit.payment.entities

enum class PayChannelType(val channel: String) {
    IOS("ios"),
    GOOGLE("google"),
    ONESTORE("onestore"),
    HUAWEI("huawei"),
    SAMSUNG("samsung") ,
    MOCKPAY("mockpay"),
    UNKNOWN("unknown")
    ;
    companion object {
        fun getEnumByValue(needle: String): PayChannelType {
            for (item in values()) {
                // "GOOGLE" lowercases to "google" and matches, while any string matching no
                // channel, including an empty one, falls through to UNKNOWN.
                if (item.channel == needle.lowercase()) {
                    return item
                }
            }
            return UNKNOWN;
        }
    }
}
