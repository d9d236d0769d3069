/*
 * Formats SDK log messages with their level, finds the calling class and line by walking the
 * current thread's stack, and writes them to logcat under one tag when console logging is enabled.
 */
package com.pelrovex.player.logger

import android.util.Log

/**
 * Logger class used for logging internal SDK processes
 */
class Logger(private val options: LoggerOptions) {
    companion object {
        const val LOGGER_TAG = "ExCoSDK"
    }

    private fun log(logType: LoggerOptions.LogType, msg: String) {
        val stackTrace = Thread.currentThread().stackTrace
        val elementIndex = getElementIndex(stackTrace)
        // A zero index means no caller frame was found, so nothing is logged.
        if(elementIndex == 0) return

        val element = stackTrace[elementIndex]

        val className = getClassName(element)
        val lineNumber = element.lineNumber

        val logMsg = "[$logType] [$className:$lineNumber] $msg"
        val infoLog = "[$logType] $msg"

        if(options.logToConsole) {
            // DEBUG hits the empty branch and never reaches logcat, and the console text leaves
            // out the class and line prefix.
            when(logType) {
                LoggerOptions.LogType.INFO -> {
                    Log.i(LOGGER_TAG, infoLog)
                }
                LoggerOptions.LogType.ERROR -> {
                    Log.e(LOGGER_TAG, infoLog)
                }
                else -> { }
            }
        }
    }

    private fun getClassName(element: StackTraceElement): String {
        // For example, com.pelrovex.player.omUtils.AdSessionController$adImpression$1 becomes
        // AdSessionController.
        return element.className.split('.').last().split("$").first()
    }

    private fun getElementIndex(st: Array<StackTraceElement>?): Int {
        if (st == null) return 0
        for (i in 2..st.size) {
            // Starts after the first two frames and skips any class whose name contains Logger,
            // which also covers LoggerService.
            if (!(st[i].className ?: "").contains(this.javaClass.simpleName)) return i
            else if (i == st.size) return 0
        }
        return 0
    }

    fun info(msg: String) {
        log(LoggerOptions.LogType.INFO, msg)
    }

    fun debug(msg: String) {
        log(LoggerOptions.LogType.DEBUG, msg)
    }

    fun error(msg: String) {
        log(LoggerOptions.LogType.ERROR, msg)
    }
}
