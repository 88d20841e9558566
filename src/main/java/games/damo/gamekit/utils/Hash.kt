@file:JvmName("HashKt")

package games.damo.gamekit.utils

import java.security.MessageDigest

/** The MD5 digest of [str]'s UTF-8 bytes, as 32 lower-case hex digits. */
fun md5Hash(str: String): String =
    MessageDigest.getInstance("MD5").digest(str.toByteArray()).joinToString("") { "%02x".format(it) }

@JvmName("md5HashOf")
fun String.md5Hash(): String = md5Hash(this)

/** [data]'s UTF-8 bytes encrypted with RC4 under [key]'s UTF-8 bytes. */
fun rc4Hash(key: String, data: String): ByteArray {
    val k = key.toByteArray()
    val s = IntArray(256) { it }
    var j = 0
    for (i in 0 until 256) {
        j = (j + s[i] + (k[i % k.size].toInt() and 0xff)) and 0xff
        val t = s[i]; s[i] = s[j]; s[j] = t
    }
    val input = data.toByteArray()
    var a = 0
    var b = 0
    return ByteArray(input.size) { n ->
        a = (a + 1) and 0xff
        b = (b + s[a]) and 0xff
        val t = s[a]; s[a] = s[b]; s[b] = t
        (input[n].toInt() xor s[(s[a] + s[b]) and 0xff]).toByte()
    }
}
