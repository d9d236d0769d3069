@file:JvmName("OmidJsLoaderKt")

package com.pelrovex.player.omUtils

import android.content.Context
import com.pelrovex.player.R
import com.pelrovex.player.downloadUrlToString
import java.io.IOException

/**
 * OMID URL script
 *
 */
const val OMID_SCRIPT_URL = "https://cdn.adplayer.example/ad-player/feat/omsdk/android/omsdk_v1.js"
/**
 * Verification OMID URL script
 *
 */
const val VERIFICATION_SCRIPT_URL =
    "https://cdn.adplayer.example/ad-player/feat/omsdk/android/omid_validation_verification_script_v1.js"

object OmidJsLoader {

    /**
     * Loads the OMID JavaScript library as string calling an URL.
     * @return The OMID library
     * @throws UnsupportedOperationException Unable to load the OMID service
     */
    suspend fun getOmidScript(): String? {
        return try {
            downloadUrlToString(OMID_SCRIPT_URL)
        } catch (e: IOException) {
            // Any IOException is rethrown as UnsupportedOperationException, so callers handle one
            // failure type. Other exceptions pass through unchanged.
            throw UnsupportedOperationException("Yikes, omid resource not found", e)
        }
    }

    /**
     * Load the JsBridge listener script from the raw resources.
     * @param context Context used to access the resources
     */
    fun getJsBridge(context: Context): String {
        val res = context.resources

        try {
            res.openRawResource(R.raw.js_bridge_listener).use { inputStream ->
                val b = ByteArray(inputStream.available())
                // The buffer is sized from available(), and read may fill fewer bytes. An empty
                // resource yields an empty string.
                val bytesRead = inputStream.read(b)
                // Only the bytes actually read are decoded, using the platform default charset.
                return String(b, 0, bytesRead)
            }
        } catch (e: IOException) {
            throw UnsupportedOperationException("Yikes, js_bridge_listener not found", e)
        }
    }

    /**
     * Loads the OMID Verification JavaScript and wraps it in a script tag.
     * @return The OMID Verification script
     * @throws UnsupportedOperationException Unable to load the OMID Verification service
     */
    suspend fun getVerificationScript(): String {
        try {
            val verificationScript =
                downloadUrlToString(VERIFICATION_SCRIPT_URL)
            // The downloaded text is returned inside a script tag rather than raw.
            return verificationScript.wrapInScriptTag()
        } catch (e: IOException) {
            throw UnsupportedOperationException("Yikes, omid resource not found", e)
        }
    }

    /**
     * Wraps the script in a script tag.
     * @return The wrapped script
     */
    private fun String.wrapInScriptTag(): String {
        // Example: "init()" becomes "<script>init()</script>".
        return "<script>${this}</script>"
    }




}
