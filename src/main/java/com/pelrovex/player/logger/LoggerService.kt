/*
 * Holds one shared Logger with console logging enabled and forwards calls to it; until
 * initializeLogger runs, every call is dropped because the logger is null.
 */
package com.pelrovex.player.logger

object LoggerService {
    private var logger: Logger? = null

    fun initializeLogger() {
        logger = Logger(
            options = LoggerOptions(
                logToConsole = true,
                logToCrashlytics = true
            )
        )
    }

    fun info(content: String) {
        logger?.info(content)
    }

    fun debug(content: String) {
        logger?.debug(content)
    }

    fun error(content: String) {
        logger?.error(content)
    }

    fun error(t: Throwable) {
        // Uses the cause in the text when the throwable has no message.
        logger?.error(t.message ?: "Exception thrown: ${t.cause}")
    }
}
