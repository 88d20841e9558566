package games.damo.gamekit.android.utils

import games.damo.gamekit.utils.rc4Hash

/** RC4 stream cipher over UTF-8 text (encrypting and decrypting are the same operation). */
object RC4Util {
    fun encrypt(key: String, data: String): ByteArray {
        require(key.isNotEmpty()) { "RC4 needs a key" }
        return rc4Hash(key, data)
    }
}
