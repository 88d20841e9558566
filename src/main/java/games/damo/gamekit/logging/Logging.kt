/*
 * Top-level logging calls: each fans a message out to the default logger and every installed one,
 * and each logger checks its own minimum level before writing.
 */
package games.damo.gamekit.logging

import games.damo.gamekit.utils.MPBInternalAPI

/**
 * Logging functions - each calls the matching level method on the default
 *                     logger and on every installed LoggerInterface
 */
fun mdebug(message: String, vararg args: Any) = LoggerInterface.foreach {
    // Formatting happens inside each logger, so args are applied once per logger that accepts the
    // level.
    it.debug(
        message, *args
    )
}

fun mnotice(message: String, vararg args: Any) = LoggerInterface.foreach {
    it.notice(
        message, *args
    )
}

fun minfo(message: String, vararg args: Any) = LoggerInterface.foreach {
    it.info(
        message, *args
    )
}

fun mwarning(message: String, vararg args: Any) = LoggerInterface.foreach {
    it.warning(
        message, *args
    )
}

fun merror(message: String, vararg args: Any) = LoggerInterface.foreach {
    it.error(
        message, *args
    )
}

fun mfatal(message: String, vararg args: Any) = LoggerInterface.foreach {
    it.fatal(
        message, *args
    )
}

/**
 * Returns the same tagged line that ConsoleLogger prints, as text instead of writing it.
 */
@MPBInternalAPI
fun mtrace(level: LogLevel, message: String, vararg args: Any): String =
    "[GameKit][$level] $message"
