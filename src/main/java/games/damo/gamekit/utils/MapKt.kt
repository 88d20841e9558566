@file:JvmName("MapKt")

package games.damo.gamekit.utils

/**
 * 获取排序后的 Map
 * @description      获取 Map 中的键值对，并返回一个排序后的 Map
 * @param map        原始的 Map
 * @return           排序后的 Map
 */
fun getSortedMap(map: Map<String, String>): Map<String, String> {
    val result = mutableMapOf<String, String>()
    // Keys are added in ascending string order, and mutableMapOf keeps insertion order. A missing
    // value becomes "".
    map.keys.sorted().forEach {
        result[it] = map[it] ?: ""
    }

    return result
}

/**
 * 将 Map 转换为 MD5 签名
 * @description      将 Map 转换为 MD5 签名的 JSON 字符串
 * @param map        原始的 Map
 * @param salt       追加在 JSON 字符串后的盐值
 * @return           MD5 签名后的字符串
 */
fun md5Map(map: Map<String, String>, salt: String = ""): String {
    // The salt goes after the closing brace: {"a":"1"} with salt "s" hashes {"a":"1"}s.
    return md5Hash(mapToJsonString(map) + salt)
}

/**
 * 将 Map 转换为 JSON 字符串
 * @description      将 Map 转换为 JSON 字符串
 * @param map        原始的 Map
 */
fun mapToJsonString(map: Map<String, String>): String {
    var result = "{"
    map.forEach {
        // Keys and values are written as they are, in the map's iteration order, so the hash
        // changes with order unless getSortedMap is applied first.
        result += "\"${it.key}\":\"${it.value}\","
    }
    // This removes the trailing comma; an empty map gives {}.
    result = result.trimEnd(',') + "}"

    return result
}

/**
 * 将可包含对象的 Map 转换为 JSON 字符串扩展方法
 * @description      将可包含对象的 Map 转换为 JSON 字符串
 * @param map        原始的 Map
 */
fun mapToJsonStringExtent(map: Map<String, Any?>): String {
    var result = "{"
    map.forEach {
        result += when {
            // Double quotes are removed from string values, Unit becomes "", and other values,
            // including null, are written unquoted through toString.
            it.value is String -> "\"${it.key}\":\"${(it.value as String).replace("\"", "")}\","
            it.value is Unit -> "\"${it.key}\":\"\","
            else -> "\"${it.key}\":${it.value.toString()},"
        }
    }
    result = result.trimEnd(',') + "}"

    return result
}
