/*
 * Checks the gate in LoggerService: nothing reaches Logger.LOGGER_TAG before initializeLogger
 * runs. After it, info and error lines carry level prefixes and debug lines are dropped.
 */
package com.pelrovex.player.logger

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SdkLoggingTest {
    private fun sdkLines() = ShadowLog.getLogsForTag(Logger.LOGGER_TAG).map { it.msg }

    @Test
    fun `info and error lines appear only after initializeLogger, debug lines never`() {
        // As at an app's start: another test in this JVM may have initialised it already.
        LoggerService::class.java.getDeclaredField("logger").apply { isAccessible = true }.set(LoggerService, null)
        LoggerService.info("before")
        LoggerService.error("before")
        assertEquals(emptyList<String>(), sdkLines())

        LoggerService.initializeLogger()
        LoggerService.info("shown")
        LoggerService.debug("hidden")
        LoggerService.error("failed")
        // The message is null, so the expected line shows only the cause's toString after the
        // prefix.
        LoggerService.error(IllegalStateException(null, RuntimeException("cause")))
        assertEquals(
            listOf("[INFO] shown", "[ERROR] failed", "[ERROR] Exception thrown: java.lang.RuntimeException: cause"),
            sdkLines()
        )
    }
}
