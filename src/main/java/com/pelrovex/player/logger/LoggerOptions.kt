package com.pelrovex.player.logger

/**
 * Logger options for the internal Logger SDK
 */
data class LoggerOptions(
    val logToConsole: Boolean = false,
    var logToCrashlytics: Boolean = false
) {
    /**
     * Severity tag; Logger prints only INFO and ERROR to console.
     */
    enum class LogType {
        INFO,
        DEBUG,
        ERROR
    }
}
