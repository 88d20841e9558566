package com.vk.api.sdk.utils.log

/**
 * Интерфейс для различных реализаций логгеров.
 */
interface Logger {

    /**
     * Уровень логирования.
     */
    val logLevel: Lazy<LogLevel>

    /**
     * @property tag Тег сообщений.
     */
    val tag: String

    /**
     * Вывести сообщение [msg] и exception [err] с уровнем логирования [level]
     */
    fun log(level: LogLevel, msg: String? = null, err: Throwable? = null)

    /**
     * Уровни логирования
     */
    enum class LogLevel {
        // Entries run from most to least detailed, and enum comparison follows declaration order,
        // so NONE stays last.
        VERBOSE, DEBUG, WARNING, ERROR, NONE
    }
}
