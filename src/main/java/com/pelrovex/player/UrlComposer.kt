/*
 * Builds the player page URL from the player id and app details. The required app name and bundle
 * are always added as query parameters, and each optional value is appended only when it is
 * non-null.
 */
package com.pelrovex.player

import java.net.URLEncoder

object UrlComposer {
    private const val baseUrlRoute = "https://player.vendor.example"
    private const val appRoute = "app"
    private const val operationSystemRoute = "android"
    private const val playerRoute = "player"

    fun getPlayerUrl(
        playerId: String,
        appName: String,
        bundleName: String,
        appCategory: String?,
        appStoreId: String?,
        appStoreUrl: String?,
        appVersion: String?,
        deviceId: String?,
        ifa: String?
    ): String {

        val playerUrl = StringBuilder()
        // Values are form-encoded, so "My App" becomes appn=My+App, while playerId goes into the
        // path unencoded and callers must pass path-safe text.
        playerUrl.append("$baseUrlRoute/$appRoute/$operationSystemRoute/$playerRoute/$playerId?appn=${URLEncoder.encode(appName, "UTF-8")}&appb=${URLEncoder.encode(bundleName, "UTF-8")}")

        // An empty but non-null string still adds its key, giving for example &appc=.
        appCategory?.let { playerUrl.append("&appc=${URLEncoder.encode(it, "UTF-8")}") }
        appStoreId?.let { playerUrl.append("&appsi=${URLEncoder.encode(it, "UTF-8")}") }
        appStoreUrl?.let { playerUrl.append("&appsu=${URLEncoder.encode(it, "UTF-8")}") }
        appVersion?.let { playerUrl.append("&appv=${URLEncoder.encode(it, "UTF-8")}") }
        deviceId?.let { playerUrl.append("&deviceid=${URLEncoder.encode(it, "UTF-8")}") }
        ifa?.let { playerUrl.append("&ifa=${URLEncoder.encode(it, "UTF-8")}") }

        return playerUrl.toString()
    }
}
