/*
 * Reads engine package settings; missing engine or key yields an empty string.
 */
package games.damo.gamekit.globals

class PackageSetting {
    operator fun get(key: String): String {
        return Globals.gameEngine?.packageSettings?.get(key) ?: ""
    }
}
