/*
 * Stores each log entry in persistent key-value storage under a numbered key whose index is kept
 * in memory and mirrored to storage. Numbering continues across restarts and wraps, so at most 100
 * entries are kept.
 */
package games.damo.gamekit.logging

import games.damo.gamekit.globals.Globals

class PersistentStorageLogger() : LoggerInterface {
    override var minLevel: LogLevel = LogLevel.ERROR

    companion object {
        // 日志持久化存储的Key前缀
        const val KEY_PREFIX = "sdk_log_item_"

        // 日志项标识的存储Key
        const val LOG_INDEX_KEY = "sdk_log_item_index_value"

        // 日志项标识循环的最大值:Key=sdk_log_item_100
        const val LOG_ROTATE_MAX_ITEM_SIZE = 100
    }

    private var logIndex: Int = 0

    // 标识循环自增赋值后直接应用到LOG_INDEX_KEY
    private var currentLogIndex: Int
        get() {
            // A cached index of 0 means it has not been loaded, so storage is read. If nothing is
            // stored, the index stays 0 and storage is checked again on the next read.
            return if (logIndex > 0) {
                logIndex
            } else {
                val logIndexVal = Globals.persistent.get(LOG_INDEX_KEY)
                if (logIndexVal.isNotEmpty())
                    logIndex = logIndexVal.toInt()
                logIndex
            }
        }
        set(value) {
            // Values above 100 wrap to 1, so keys run sdk_log_item_1 to sdk_log_item_100. Entry
            // 101 overwrites the first.
            logIndex = if (value > LOG_ROTATE_MAX_ITEM_SIZE) {
                1
            } else {
                value
            }
            Globals.persistent.set(LOG_INDEX_KEY, logIndex.toString())
        }

    override fun write(traceInfo: LogTraceInfo) {
        // 标识循环自增
        currentLogIndex++
        // 持久化存储
        val logKey = "$KEY_PREFIX$currentLogIndex"
        Globals.persistent.set(logKey, traceInfo.toString())
    }
}
