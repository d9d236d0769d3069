/*
 * Maps the string names of player and ad events to enum constants, so that incoming text can
 * become a typed event. Each constant carries its string in value, and byValue does the reverse
 * lookup. UNKNOWN is returned for any string that matches no constant.
 */
package com.pelrovex.player

enum class EventType(val value: String) {
    PLAYER_INIT("player-init"),
    PLAYER_LOAD("player-load"),
    PLAYER_PLAYING("player-playing"),
    PLAYER_UNMUTED("player-unmuted"),
    PLAYER_MUTED("player-muted"),
    PLAYER_PAUSED("player-paused"),
    PLAYER_CLOSED("player-closed"),
    /**
     * Unlike the player-* strings, the fullscreen and CTA values have no "player-" prefix, so
     * lookups must use these exact strings.
     */
    PLAYER_ENTER_FULLSCREEN("enter-fullscreen"),
    PLAYER_EXIT_FULLSCREEN("exit-fullscreen"),
    PLAYER_CTA_CLICKED("cta-clicked"),
    AD_INIT("ad-init"),
    AD_STARTED("ad-started"),
    AD_IMPRESSION("ad-impression"),
    AD_FIRST_QUARTILE("ad-first-quartile"),
    AD_MIDPOINT("ad-midpoint"),
    AD_THIRD_QUARTILE("ad-third-quartile"),
    AD_COMPLETED("ad-completed"),
    AD_SKIPPED("ad-skipped"),
    AD_CLICKED("ad-clicked"),
    /**
     * This is the fallback constant; its own string "unknown" is not listed in byValue, but it
     * still resolves here through the else branch.
     */
    UNKNOWN("unknown");


    companion object {
        /**
         * Compares the exact, case-sensitive string against each constant's value. For example,
         * "ad-midpoint" gives AD_MIDPOINT, while "Ad-Midpoint" or "ad-pause" gives UNKNOWN.
         */
        fun byValue(value: String): EventType {
            return when(value) {
                PLAYER_INIT.value -> PLAYER_INIT
                PLAYER_LOAD.value -> PLAYER_LOAD
                PLAYER_PLAYING.value -> PLAYER_PLAYING
                PLAYER_UNMUTED.value -> PLAYER_UNMUTED
                PLAYER_MUTED.value -> PLAYER_MUTED
                PLAYER_PAUSED.value -> PLAYER_PAUSED
                PLAYER_CLOSED.value -> PLAYER_CLOSED
                PLAYER_ENTER_FULLSCREEN.value -> PLAYER_ENTER_FULLSCREEN
                PLAYER_EXIT_FULLSCREEN.value -> PLAYER_EXIT_FULLSCREEN
                PLAYER_CTA_CLICKED.value -> PLAYER_CTA_CLICKED
                AD_INIT.value -> AD_INIT
                AD_STARTED.value -> AD_STARTED
                AD_IMPRESSION.value -> AD_IMPRESSION
                AD_FIRST_QUARTILE.value -> AD_FIRST_QUARTILE
                AD_MIDPOINT.value -> AD_MIDPOINT
                AD_THIRD_QUARTILE.value -> AD_THIRD_QUARTILE
                AD_COMPLETED.value -> AD_COMPLETED
                AD_SKIPPED.value -> AD_SKIPPED
                AD_CLICKED.value -> AD_CLICKED
                else -> {
                    UNKNOWN
                }
            }
        }
    }
}
