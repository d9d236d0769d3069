/*
 * Holds the identifiers sent to the player endpoint and turns them into its URL. getPlayerUrl
 * builds the address from the fixed route constants, playerId and UTF-8 form-encoded query
 * parameters. writeToParcel and CREATOR move all seven fields through a Parcel in one shared
 * order, so the object can be passed as a Parcelable.
 */
package com.pelrovex.player.configuration

import android.os.Parcel
import android.os.Parcelable
import java.net.URLEncoder

data class PlayerConfiguration(
    var playerId: String,
    /** Optional, category of application */
    var appCategory: String?,
    /** Optional, Store ID of application. For Android, e.g. 'com.example.myapp' */
    var appStoreId: String?,
    /**Optional, URL of store page. For Android, e.g. https://play.google.com/store/apps/details?id=com.example.myapp*/
    var appStoreUrl: String?,
    /** Optional, Version of application. For Android, e.g. 1.0.0 */
    var appVersion: String?,
    /** Optional, unique and legitimate device ID */
    var deviceId: String?,
    /** Optional, Advertising Identifier Code. Can be null*/
    var ifa: String?
) : Parcelable{

    fun getPlayerUrl(
        appName: String,
        bundleName: String
    ): String {
        // Required parameters come first, and each value is form-encoded as UTF-8, so appName "My
        // App" becomes appn=My+App.
        val stringBuilder = StringBuilder("$baseUrlRoute/$appRoute/$operationSystemRoute/$playerRoute/$playerId?appn=${URLEncoder.encode(appName, "UTF-8")}&appb=${URLEncoder.encode(bundleName, "UTF-8")}")

        // Each optional field is appended only when non-null and always in this order, so null
        // fields leave no parameter at all.
        if (appCategory != null) stringBuilder.append("&appc=${URLEncoder.encode(appCategory, "UTF-8")}")
        if (appStoreId != null) stringBuilder.append("&appsi=${URLEncoder.encode(appStoreId, "UTF-8")}")
        if (appStoreUrl != null) stringBuilder.append("&appsu=${URLEncoder.encode(appStoreUrl, "UTF-8")}")
        if (appVersion != null) stringBuilder.append("&appv=${URLEncoder.encode(appVersion, "UTF-8")}")
        if (deviceId != null) stringBuilder.append("&deviceid=${URLEncoder.encode(deviceId, "UTF-8")}")
        if (ifa != null) stringBuilder.append("&ifa=${URLEncoder.encode(ifa, "UTF-8")}")

        return stringBuilder.toString()
    }

    /**
     * The write order here must match the read order in CREATOR; swapping two lines would silently
     * swap fields after unparceling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(playerId)
        parcel.writeString(appCategory)
        parcel.writeString(appStoreId)
        parcel.writeString(appStoreUrl)
        parcel.writeString(appVersion)
        parcel.writeString(deviceId)
        parcel.writeString(ifa)
    }

    /**
     * Zero declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private const val baseUrlRoute: String = "https://player.vendor.example"
        private const val appRoute: String = "app"
        private const val operationSystemRoute: String = "android"
        private const val playerRoute: String = "player"

        private const val TEST_PLAYER_ID = "00000000-0000-0000-0000-000000000000"
        private const val TEST_APP_CATEGORY = "Sport"
        private const val TEST_APP_STORE_ID = "512412"
        private const val TEST_APP_STORE_URL = "https://afsajfn"
        private const val TEST_APP_VERSION = "1241"
        private const val TEST_DEVICE_ID = "859585019f3a276f8"
        private const val TEST_IFA = "8a9f3a276f8"
        /**
         * Every optional field is set, so getPlayerUrl on this value emits all six optional
         * parameters.
         */
        val TEST_CONFIGURATION = PlayerConfiguration(
            playerId = TEST_PLAYER_ID,
            appCategory = TEST_APP_CATEGORY,
            appStoreId = TEST_APP_STORE_ID,
            appStoreUrl = TEST_APP_STORE_URL,
            appVersion = TEST_APP_VERSION,
            deviceId = TEST_DEVICE_ID,
            ifa = TEST_IFA
        )

        /** Reads the seven strings in the order that writeToParcel writes them. */
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlayerConfiguration> {
            // The first string is playerId and is non-null asserted, so a parcel holding null
            // there throws NullPointerException.
            override fun createFromParcel(parcel: Parcel) = PlayerConfiguration(
                parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString()
            )

            // Creates the typed array the Parcelable framework needs for arrays of this class.
            override fun newArray(size: Int) = arrayOfNulls<PlayerConfiguration>(size)
        }
    }

}
