package games.damo.gamekit.android.utils

/** RC4 stream cipher over UTF-8 text (encrypting and decrypting are the same operation). */
object RC4Util {
    fun encrypt(key: String, data: String): ByteArray {
        val k = key.toByteArray(Charsets.UTF_8)
        val input = data.toByteArray(Charsets.UTF_8)
        require(k.isNotEmpty()) { "RC4 needs a key" }
        val s = IntArray(256) { it }
        var j = 0
        for (i in 0 until 256) {
            j = (j + s[i] + (k[i % k.size].toInt() and 0xff)) and 0xff
            s[i] = s[j].also { s[j] = s[i] }
        }
        var i = 0
        j = 0
        return ByteArray(input.size) { n ->
            i = (i + 1) and 0xff
            j = (j + s[i]) and 0xff
            s[i] = s[j].also { s[j] = s[i] }
            (input[n].toInt() xor s[(s[i] + s[j]) and 0xff]).toByte()
        }
    }
}
