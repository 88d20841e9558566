package games.damo.gamekit.storage

/** A key-value store the engine supplies (package settings). */
interface ReadonlyKVStorage {
    operator fun get(key: String): String?
}

/** A key-value store the engine keeps (persistent, session, event log, pending orders); a missing key reads "". */
interface MutableKVStorage {
    operator fun get(key: String): String
    operator fun set(key: String, data: String)
    fun remove(key: String)
    fun allKeys(): Array<String>
}
