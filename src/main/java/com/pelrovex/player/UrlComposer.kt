package com.pelrovex.player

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
        // The appn and appb parameters are always present. The optional ones follow only when
        // non-null, in this order. For example, playerId "p1", appName "a", bundleName "b" and
        // appVersion "1.0" give ".../app/android/player/p1?appn=a&appb=b&appv=1.0".
        playerUrl.append("$baseUrlRoute/$appRoute/$operationSystemRoute/$playerRoute/$playerId?appn=$appName&appb=$bundleName")

        appCategory?.let { playerUrl.append("&appc=$it") }
        appStoreId?.let { playerUrl.append("&appsi=$it") }
        appStoreUrl?.let { playerUrl.append("&appsu=$it") }
        appVersion?.let { playerUrl.append("&appv=$it") }
        deviceId?.let { playerUrl.append("&deviceid=$it") }
        ifa?.let { playerUrl.append("&ifa=$it") }

        return playerUrl.toString()
    }
}
