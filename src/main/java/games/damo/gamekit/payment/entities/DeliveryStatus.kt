package games.damo.gamekit.payment.entities

/** Whether the goods of an order reached the game (the server's `send_status`). */
enum class DeliveryStatus(val status: String) {
    PENDING("PENDING"),
    SUCCESS("SUCCESS"),
    FAILED("FAILED");

    companion object {
        val successCodes: List<String> = listOf("sent", "delivered")
        val failureCodes: List<String> = listOf("fail")

        fun getEnumByValue(needle: String): DeliveryStatus {
            return if (successCodes.contains(needle.lowercase())) SUCCESS
            else if (failureCodes.contains(needle.lowercase())) FAILED
            else entries.find { it.status == needle.uppercase() } ?: PENDING
        }
    }
}
