package games.damo.gamekit.globals

class PackageSetting {
    fun get(key: String): String {
        return Globals.getGameEngine()?.packageSettings?.get(key) ?: ""
    }
}
