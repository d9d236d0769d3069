@file:JvmName("ExCoPlayerViewKt")

package com.pelrovex.player.views

/**
 * Host app details travel as query parameters: appn, appb, appc and others.
 */
const val CURRENT_WORKING_LINK = "https://player.adplayer.example/app/android/player/YOUR_PLAYER_ID?appn=HostApp&appb=com.example.hostapp&appc=Sport,VideoGame,Food&appsi=5&appsu=https://appStoreUrl&appv=5&deviceid=5&ifa=ifaLink"

const val CUSTOM_REFERENCE_DATA: String = "{ \"birthday\":-310957844000, \"user\":\"me\" }"
