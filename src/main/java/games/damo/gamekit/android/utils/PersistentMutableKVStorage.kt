package games.damo.gamekit.android.utils

import com.tencent.mmkv.MMKV
import games.damo.gamekit.storage.MutableKVStorage

/** A key-value store kept on the device (MMKV; the default store when [name] is empty); a missing key reads "". */
class PersistentMutableKVStorage(private val name: String = "") : MutableKVStorage {

    private val mmkv: MMKV by lazy { if (name.isEmpty()) MMKV.defaultMMKV() else MMKV.mmkvWithID(name) }

    override fun get(key: String): String {
        return mmkv.decodeString(key) ?: ""
    }

    override fun set(key: String, data: String) {
        mmkv.encode(key, data)
    }

    override fun remove(key: String) {
        mmkv.removeValueForKey(key)
    }

    override fun allKeys(): Array<String> {
        return mmkv.allKeys() ?: emptyArray()
    }
}
