/*
 * Buffers log entries when sandbox mode and log collection are both on. Every 20th entry sends the
 * whole batch as one bracketed, comma-joined array through the sandbox service. Writes are
 * synchronized so the counter, buffer and text builder stay consistent.
 */
package games.damo.gamekit.logging

import games.damo.gamekit.globals.Globals
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.mp.getTimestamp

/**
 * 沙盒测试环境打印日志
 */
class SandboxLogger : LoggerInterface {
    override var minLevel: LogLevel = LogLevel.DEBUG
    private var count = 0
    private val batchPostLimit = 20
    private var contentData = ""

    private var logList = mutableListOf<LogTraceInfo>()

    @Synchronized // written from the SDK, timer and HTTP threads at once
    override fun write(traceInfo: LogTraceInfo) {
        if (Globals.isSandBox && Globals.enableSandboxLogCollect) {
            count++
            logList.add(traceInfo)
            // The batch is copied and the buffer cleared before reporting, so entries logged
            // during the report go into the next batch.
            if (count >= batchPostLimit) {
                val uploadLogList = mutableListOf<LogTraceInfo>()
                uploadLogList.addAll(logList)
                //清空记录
                logList.clear()
                count = 0 // before the report: its own log lines start the next batch
                contentData = "["
                // Each entry's own createTime is reduced by the current timestamp, so the sent
                // value is that offset rather than the original time.
                uploadLogList.forEach { it: LogTraceInfo ->
                    it.createTime -= getTimestamp()
                    contentData += "$it,"
                }

                // Drops the comma left after the last entry. For example "[a,b," becomes "[a,b"
                // and then "[a,b]".
                contentData = contentData.trimEnd(',')
                contentData += "]"
                (ServiceManager.sandboxService).reportLog(contentData)
                contentData = ""
            }
        }
    }
}
