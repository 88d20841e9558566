/*
 * Read-only key-value storage whose lookups return PackageSettings.get for the same key.
 */
package games.damo.gamekit.android.utils

import games.damo.gamekit.android.entity.PackageSettings
import games.damo.gamekit.storage.ReadonlyKVStorage

class ReadonlyStorage : ReadonlyKVStorage {

    override fun get(key: String): String? {
        return PackageSettings.get(key)
    }
}
