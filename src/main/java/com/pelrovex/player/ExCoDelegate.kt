/*
 * Callback interface for player and ad lifecycle events; every method has an empty default body,
 * so an implementer overrides only the events it needs.
 */
package com.pelrovex.player

interface ExCoDelegate {
    // Player lifecycle events
    fun playerInit() {}
    fun playerLoad() {}
    fun playerPlaying() {}
    fun playerPaused() {}
    fun playerUnmuted() {}
    fun playerMuted() {}
    fun playerClosed() {}

    // Ad lifecycle events
    fun adInit() {}
    fun adStarted() {}
    fun adImpression(metadata: AdMetadata) {}
    fun adFirstQuartile() {}
    fun adMidpoint() {}
    fun adThirdQuartile() {}
    fun adCompleted() {}
    fun adSkipped() {}
    fun adClicked() {}

    fun unknownEvent(event: String) {}
}
