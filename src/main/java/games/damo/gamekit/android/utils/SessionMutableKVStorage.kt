/*
 * Mutable key-value storage that keeps nothing: get always returns an empty string, writes and
 * removals are ignored, and allKeys is always empty.
 */
package games.damo.gamekit.android.utils

import games.damo.gamekit.storage.MutableKVStorage

class SessionMutableKVStorage : MutableKVStorage {

    override fun get(key: String): String {
        return ""
    }

    override fun set(key: String, data: String) {
    }

    override fun remove(key: String) {
    }

    override fun allKeys(): Array<String> {
        return emptyArray()
    }
}
