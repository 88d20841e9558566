/*
 * Turns an incoming status string into a PurchaseStatus: the three lowercase code lists are
 * checked first, then a case-insensitive match on the status names, and anything else falls back
 * to PENDING.
 */
package games.damo.gamekit.payment.entities

enum class PurchaseStatus(val status: String) {
    PURCHASED("PURCHASED"),
    CANCELLED("CANCELLED"),
    FAILED("FAILED"),
    PENDING("PENDING"),
    WEBHOOK("WEBHOOK");

    companion object {
        val successCodes: List<String> = listOf("settled")
        val failureCodes: List<String> = listOf("refund")
        val cancelCodes: List<String> = listOf("cancel")

        fun getEnumByValue(needle: String): PurchaseStatus {
            // The code lists use exact, case-sensitive matching: "settled" gives PURCHASED, but
            // "Settled" becomes "SETTLED", which matches no name and so gives PENDING. Likewise
            // "cancelled" gives CANCELLED through the name match.
            return if (successCodes.contains(needle)) PURCHASED
            else if (failureCodes.contains(needle)) FAILED
            else if (cancelCodes.contains(needle)) CANCELLED
            else values().toList().find { it.status == needle.uppercase() } ?: PENDING
        }
    }
}
