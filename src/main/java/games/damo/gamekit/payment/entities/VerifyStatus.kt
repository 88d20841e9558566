/*
 * Sorts verification result codes into SUCCESS, COULD_RETRY or FAILED, using two fixed code lists.
 */
package games.damo.gamekit.payment.entities

enum class VerifyStatus {
    SUCCESS,
    FAILED,
    COULD_RETRY;

    companion object {
        val successCodes: List<String> = listOf("1000000", "1000002", "1000005")
        val couldRetryCodes: List<String> = listOf("1000003", "1000004", "1000100")

        /**
         * Matching is exact string equality, so "1000003" gives COULD_RETRY, while " 1000003" or
         * any code in neither list gives FAILED.
         */
        fun getEnumByValue(needle: String): VerifyStatus {
            return if (successCodes.contains(needle)) SUCCESS
            else if (couldRetryCodes.contains(needle)) COULD_RETRY
            else FAILED
        }
    }
}
