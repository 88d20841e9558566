/*
 * Defines level-filtered logging: each level helper funnels into log, which drops entries below
 * minLevel, formats the message and hands the entry to the implementer's write. The companion
 * keeps a registry of named loggers beside a ConsoleLogger default, and foreach visits the default
 * first, then every installed logger.
 */
package games.damo.gamekit.logging

/**
 * Logging interface that implements level aware logging
 * A ConsoleLogger that logs to console is always used as the default logger
 */
interface LoggerInterface {
    fun debug(message: String, vararg args: Any) = log(LogLevel.DEBUG, message, *args)
    fun error(message: String, vararg args: Any) = log(LogLevel.ERROR, message, *args)
    fun fatal(message: String, vararg args: Any) = log(LogLevel.FATAL, message, *args)
    fun info(message: String, vararg args: Any) = log(LogLevel.INFO, message, *args)
    fun notice(message: String, vararg args: Any) = log(LogLevel.NOTICE, message, *args)
    fun warning(message: String, vararg args: Any) = log(LogLevel.WARNING, message, *args)

    var minLevel: LogLevel

    fun write(traceInfo: LogTraceInfo)

    private fun log(level: LogLevel, message: String, vararg args: Any) {
        // Relies on LogLevel ordering: with minLevel INFO, a DEBUG call returns here and write is
        // never reached.
        if (level < minLevel) return
        // format runs only when args are given, so a message containing a literal % and no args is
        // written unchanged.
        write(LogTraceInfo(level, if (args.isEmpty()) message else message.format(*args)))
    }

    companion object {
        private var loggers = mutableMapOf<String, LoggerInterface>()

        private var defaultLogger: LoggerInterface = ConsoleLogger()

        fun install(name: String, logger: LoggerInterface) {
            // The first logger installed under a name wins; a later one with the same name is
            // dropped without notice.
            if (loggers.containsKey(name)) return
            try {
                loggers[name] = logger
            } catch (e: Throwable) {
                defaultLogger.write(
                    LogTraceInfo(
                        LogLevel.WARNING,
                        "exception setting logger $name, e = $e"
                    )
                )
            }
        }

        fun get(name: String): LoggerInterface? = if (loggers.containsKey(name)) loggers[name] else null

        fun foreach(block: (logger: LoggerInterface) -> Unit) {
            block(defaultLogger)
            for (loggerEntry in loggers) {
                block(loggerEntry.value)
            }
        }
    }
}
