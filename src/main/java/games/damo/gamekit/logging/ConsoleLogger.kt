/*
 * Prints each entry it receives to standard output, tagged with its level; the minimum level
 * tracks the global debug flag.
 */
package games.damo.gamekit.logging

import games.damo.gamekit.globals.Globals

internal class ConsoleLogger : LoggerInterface {
    // Follows the debug flag; assignments are ignored
    override var minLevel: LogLevel
        get() = if (Globals.isDebug) LogLevel.DEBUG else LogLevel.INFO
        set(value) {
        }

    override fun write(traceInfo: LogTraceInfo) {
        // Example output: [GameKit][WARNING] disk full
        println("[GameKit][${traceInfo.level}] ${traceInfo.message}")
    }

}
