package games.damo.gamekit.logging

/** Log levels, least severe first. */
enum class LogLevel { DEBUG, INFO, NOTICE, WARNING, ERROR, FATAL }
