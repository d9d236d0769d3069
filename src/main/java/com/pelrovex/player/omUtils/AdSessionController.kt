package com.pelrovex.player.omUtils

/**
 * Fixed values, not derived from the player's actual state.
 */
const val HARDCODED_VOLUME_MUTED: Float = 1.0f
const val HARDCODED_VOLUME_UNMUTED: Float = 0.0f
const val HARDCODED_DURATION_FIRST: Float = 5.0f
const val HARDCODED_DURATION_SECOND: Float = 1.0f
