package games.damo.gamekit.utils

/** Functions the engine supplies for its platform. */
interface ToolFunctionInterface {
    fun md5(str: String): String
    fun rc4(key: String, str: String): ByteArray
    fun netPing(count: Int, target: String, callback: (List<String>) -> Unit): Waitable
    fun netTraceroute(target: String, callback: (List<String>) -> Unit): Waitable
}
