/*
 * Stand-in for the maker's OMID library (com.iab.omid.library.exco), which no registry serves:
 * media events, each added with its values to what the ad session keeps.
 */
package com.iab.omid.library.exco.adsession.media

import com.iab.omid.library.exco.adsession.AdSession

enum class InteractionType { CLICK }

enum class Position { STANDALONE }

data class VastProperties(
    val isSkippable: Boolean,
    val skipOffset: Float?,
    val isAutoPlay: Boolean,
    val position: Position
) {
    companion object {
        fun createVastPropertiesForSkippableMedia(skipOffset: Float, isAutoPlay: Boolean, position: Position) =
            VastProperties(true, skipOffset, isAutoPlay, position)

        fun createVastPropertiesForNonSkippableMedia(isAutoPlay: Boolean, position: Position) =
            VastProperties(false, null, isAutoPlay, position)
    }
}

class MediaEvents private constructor(private val adSession: AdSession) {
    /**
     * Nothing is checked here; OMID rejects a duration of 0 or less and a volume outside 0 to 1.
     */
    fun start(duration: Float, mediaPlayerVolume: Float) {
        adSession.events += "start duration=$duration volume=$mediaPlayerVolume"
    }

    fun firstQuartile() {
        adSession.events += "firstQuartile"
    }

    fun midpoint() {
        adSession.events += "midpoint"
    }

    fun thirdQuartile() {
        adSession.events += "thirdQuartile"
    }

    fun complete() {
        adSession.events += "complete"
    }

    fun pause() {
        adSession.events += "pause"
    }

    fun resume() {
        adSession.events += "resume"
    }

    fun skipped() {
        adSession.events += "skipped"
    }

    fun volumeChange(mediaPlayerVolume: Float) {
        adSession.events += "volumeChange $mediaPlayerVolume"
    }

    fun adUserInteraction(interactionType: InteractionType) {
        adSession.events += "adUserInteraction $interactionType"
    }

    companion object {
        /**
         * Only a null session is refused here; OMID also throws for a repeated MediaEvents.
         */
        fun createMediaEvents(adSession: AdSession?) = MediaEvents(requireNotNull(adSession))
    }
}
