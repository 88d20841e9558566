/*
 * Keeps common report parameters in insertion order. Every set, and add through it, first logs a
 * sandbox event with that single pair and then stores it. Removals log nothing. get returns an
 * empty string for a missing key, and getAll hands back the live map itself.
 */
package games.damo.gamekit.tracking

class EventParamCollection(private val trackingKit: TrackingKit) {

    private val paramCollection: LinkedHashMap<String, String> = LinkedHashMap()

    internal fun getParamCollection(): Map<String, String> {
        return paramCollection
    }

    fun add(key: String, value: String) {
        set(key, value)
    }

    fun set(key: String, value: String) {
        trackingKit.logSandboxEvent(
            TrackingEventName.SANDBOX_SET_REPORT_COMMON_PARAMETERS,
            mapOf(key to value)
        )
        paramCollection[key] = value
    }

    fun get(key: String): String {
        // A missing key and a key stored with an empty value both give "".
        return paramCollection[key] ?: ""
    }

    fun getAll(): Map<String, String> {
        return paramCollection
    }

    fun remove(key: String) {
        paramCollection.remove(key)
    }

    fun removeAll() {
        paramCollection.clear()
    }
}
