/*
 * Enumerates package kinds, each with a lowercase string, and resolves a string back to its kind.
 */
package games.damo.gamekit.payment.entities

import kotlinx.serialization.Serializable

@Serializable
enum class PackageType(var value: String) {
    PACKAGE("package"),
    PROPS("props"),
    RSS("rss");

    companion object {
        fun getEnumByValue(needle: String): PackageType {
            if (needle.isEmpty()) {
                return PACKAGE;
            }
            for (item in values()) {
                // Matching ignores case: "Props" lowercases to "props" and matches PROPS, while
                // empty or unmatched input yields PACKAGE.
                if (item.value == needle.lowercase()) {
                    return item
                }
            }
            return PACKAGE;
        }
    }
}
