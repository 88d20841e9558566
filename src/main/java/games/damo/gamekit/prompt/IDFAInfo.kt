/*
 * Holds a count and a timestamp, built empty, from a parsed JSON element or from a JSON string,
 * and written back as JSON to persistent storage by save.
 */
package games.damo.gamekit.prompt

import games.damo.gamekit.entities.JSON
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.mp.getTimestamp
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.get

@Serializable
class IDFAInfo() {
    var number: Int = 0
    var time: Int = getTimestamp()

    // 构造函数：从JsonElement初始化
    constructor(element: JsonElement) : this() {
        // A missing "number" becomes 1 here, while the string constructor falls back to 0.
        number = element.get<Int>("number") ?: 1
        time = element.get<Int>("time") ?: getTimestamp()
    }
    
    // 构造函数：从JSON字符串初始化
    constructor(data: String) : this() {
        // An empty string skips parsing, keeping number 0 and the construction-time timestamp.
        if (data.isEmpty()) {
            return
        }
        val jsonElement = JSON.stableJSON.parseJson(data)
        number = jsonElement.get<Int>("number") ?: 0
        time = jsonElement.get<Int>("time") ?: getTimestamp()
    }
    
    /**
     * 将IDFAInfo的"number"和"time"字段序列化为JSON字符串保存到持久化存储
     */
    fun save() {
        Globals.persistent.set(GAMEKIT_IDFA_INFO, toJsonString())
    }
    
    /**
     * 将对象序列化为JSON字符串
     */
    private fun toJsonString(): String {
        return JSON.stableJSON.stringify(serializer(), this)
    }
}
