/*
 * Forwards storage calls to the engine; with no engine, reads give an empty string or empty array,
 * and writes and removals do nothing.
 */
package games.damo.gamekit.globals

class PersistentStorage {
    operator fun get(key: String): String {
        return Globals.gameEngine?.persistentStorage?.get(key) ?: ""
    }

    operator fun set(key: String, value: String) {
        Globals.gameEngine?.persistentStorage?.set(key, value)
    }

    fun remove(key: String) {
        Globals.gameEngine?.persistentStorage?.remove(key)
    }

    fun allKeys(): Array<String> {
        return Globals.gameEngine?.persistentStorage?.allKeys() ?: arrayOf()
    }
}
