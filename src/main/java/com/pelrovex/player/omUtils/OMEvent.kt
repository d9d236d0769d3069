/*
 * Labels the OM SDK operations that AdSessionController reports; errorEventHandler writes each
 * constant's name into its success and error log lines.
 */
package com.pelrovex.player.omUtils

enum class OMEvent {
    // Media Events
    MediaEventStart,
    MediaEventResume,
    MediaEventComplete,
    MediaEventSkipped,
    MediaEventPause,
    MediaEventAdUserClick,
    MediaEventFirstQuartile,
    MediaEventMidpoint,
    MediaEventThirdQuartile,
    MediaEventVolumeMuted,
    MediaEventVolumeUnmuted,

    // Ad Events
    AdEventAdLoaded,
    AdEventImpressionOccurred,
    AdSessionStart,
    AdSessionFinished,

    // Player Events
    PlayerEventClosed,
    PlayerEventExitFullscreen,
    PlayerEventEnterFullscreen,

    PlayerClickedCTA,
}
