package games.damo.gamekit.globals

class PersistentStorage {
    fun get(key: String): String {
        return Globals.getGameEngine()?.persistentStorage?.get(key) ?: ""
    }

    fun set(key: String, value: String) {
        Globals.getGameEngine()?.persistentStorage?.set(key, value)
    }

    fun remove(key: String) {
        Globals.getGameEngine()?.persistentStorage?.remove(key)
    }

    fun allKeys(): Array<String> {
        return Globals.getGameEngine()?.persistentStorage?.allKeys() ?: arrayOf()
    }
}
