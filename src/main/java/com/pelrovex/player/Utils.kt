/*
 * Coroutine helpers that move work onto the IO dispatcher, including a text download that either
 * returns non-empty content or throws IOException.
 */
package com.pelrovex.player

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun <T> withDispatcherIO(block: suspend CoroutineScope.() -> T): T =
    withContext(Dispatchers.IO, block)

/**
 * Suspends the caller for timeMillis without blocking a thread, and the switch to the IO context
 * does not change the wait.
 */
suspend fun delayOnIO(timeMillis: Long) = withDispatcherIO {
    delay(timeMillis)
}

suspend fun downloadUrlToString(urlToDownload: String): String =
    withContext(Dispatchers.IO) {
        try {
            val inputStream = URL(urlToDownload).openStream()
            val stringBuilder = StringBuilder()
            val br = BufferedReader(InputStreamReader(inputStream))

            br.use {
                var line: String? = br.readLine()
                while (line != null) {
                    // readLine strips line terminators, so each line gets "\n" added back, which
                    // turns CRLF into LF and leaves a trailing newline.
                    stringBuilder.append("$line\n")
                    line = br.readLine()
                }
            }

            if (stringBuilder.isEmpty()) {
                throw IOException("No bytes downloaded")
            }

            stringBuilder.toString()
        } catch (e: Exception) {
            // Every failure, including the empty-body case above, is rethrown as an IOException
            // whose message starts with this prefix.
            throw IOException("Failed to download data: ${e.message}")
        }
    }
