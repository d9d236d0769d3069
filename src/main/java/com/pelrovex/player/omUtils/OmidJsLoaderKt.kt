@file:JvmName("OmidJsLoaderKt")

package com.pelrovex.player.omUtils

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
