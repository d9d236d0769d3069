/*
 * Receives player and ad events as JSON strings from JavaScript in a WebView and turns each one
 * into a call of one of the Kotlin callbacks given to the constructor. Each event's metadata is
 * first merged into a single AdMetadata instance kept for the bridge's lifetime. Values therefore
 * carry over between events, and the impression and CTA callbacks receive that same shared object.
 * Parse failures are logged, and that event ends without any callback.
 */
package com.pelrovex.player

import android.util.Log
import android.webkit.JavascriptInterface
import com.pelrovex.player.logger.LoggerService
import org.json.JSONException
import org.json.JSONObject

/**
 * At most one callback runs per parsed event, and any name not matched below goes to unknownEvent
 * with the raw name string.
 */
class JsBridge(
    private val playerInit: () -> Unit,
    private val playerPlaying: () -> Unit,
    private val adInit: () -> Unit,
    private val adStarted: () -> Unit,
    private val adImpression: (AdMetadata) -> Unit,
    private val playerLoad: () -> Unit,
    private val playerUnmuted: () -> Unit,
    private val adCompleted: () -> Unit,
    private val adSkipped: () -> Unit,
    private val playerMuted: () -> Unit,
    private val playerPaused: () -> Unit,
    private val unknownEvent: (String) -> Unit,
    private val adClicked: () -> Unit,
    private val adFirstQuartile: () -> Unit,
    private val adMidpoint: () -> Unit,
    private val adThirdQuartile: () -> Unit,
    private val playerClosed: () -> Unit,
    private val playerClickedCTA: (AdMetadata) -> Unit,
    private val playerEnterFullScreen: () -> Unit,
    private val playerExitFullScreen: () -> Unit
) {

    /**
     * Every sendEvent call mutates this object in place and never replaces it, so a field set by
     * one event stays until a later event supplies a new value.
     */
    private val adMetadata = AdMetadata()

    @JavascriptInterface
    fun sendEvent(eventJSON: String) {
        try {
            val json = JSONObject(eventJSON)

            // All four keys are required: if type, name, metadata or noninteraction is absent or
            // has the wrong type, the getter throws JSONException and the event is dropped after
            // logging.
            val type = json.getString("type")
            val nameValue = json.getString("name")
            val name = EventType.byValue(nameValue)

            val metadata = json.getJSONObject("metadata")
            val noninteraction = json.getBoolean("noninteraction")

            // The merge runs before dispatch, so the callback already sees this event's values.
            mergeAdMetadata(metadata, adMetadata)

            val event = Event(
                type,
                name,
                adMetadata,
                noninteraction
            )

            when (event.name) {
                EventType.PLAYER_INIT -> playerInit()
                EventType.PLAYER_PLAYING -> playerPlaying()
                EventType.AD_INIT -> adInit()
                EventType.AD_STARTED -> adStarted()
                // The shared instance is passed as a reference, so a receiver that keeps it will
                // see changes made by later events.
                EventType.AD_IMPRESSION -> adImpression(adMetadata)
                EventType.PLAYER_LOAD -> playerLoad()
                EventType.PLAYER_UNMUTED -> playerUnmuted()
                EventType.AD_COMPLETED -> adCompleted()
                EventType.AD_SKIPPED -> adSkipped()
                EventType.PLAYER_MUTED -> playerMuted()
                EventType.AD_CLICKED -> adClicked()
                EventType.PLAYER_PAUSED -> playerPaused()
                EventType.AD_FIRST_QUARTILE -> adFirstQuartile()
                EventType.AD_MIDPOINT -> adMidpoint()
                EventType.AD_THIRD_QUARTILE -> adThirdQuartile()
                EventType.PLAYER_CLOSED -> playerClosed()
                EventType.PLAYER_ENTER_FULLSCREEN -> playerEnterFullScreen()
                EventType.PLAYER_EXIT_FULLSCREEN -> playerExitFullScreen()
                EventType.PLAYER_CTA_CLICKED -> playerClickedCTA(adMetadata)
                else -> unknownEvent(nameValue)
            }
        } catch (exception: JSONException) {
            // These catches also cover exceptions of the same two types thrown from inside any
            // callback, while other exception types escape to the WebView caller.
            LoggerService.error("JSON_ERROR:" + exception.message)
        } catch (exception: IllegalArgumentException) {
            LoggerService.error("JSON_ERROR:" + exception.message)
        }
    }

    // Fields missing from the metadata leave the previous values untouched.
    private fun mergeAdMetadata(metadata: JSONObject, adMetadata: AdMetadata) {
        // Each field has its own try, so one missing or malformed key does not stop the rest; for
        // example, {"skippable":true} updates only skippable.
        try {
            val data = metadata.getJSONObject("progress")
            // Duration is assigned before time is read, so a progress object that has duration but
            // no time updates duration alone.
            adMetadata.duration = data.getDouble("duration").toFloat()
            adMetadata.time = data.getDouble("time").toFloat()
        } catch (e: Exception) {
        }
        try {
            adMetadata.skippable = metadata.getBoolean("skippable")
        } catch (e: Exception) {
        }
        try {
            adMetadata.skipOffset =
                metadata.getDouble("skipOffset")
                    .toFloat()
        } catch (e: Exception) {
        }

        try {
            adMetadata.url = metadata.getString("url")
        } catch (e: Exception) {
        }
        // Both the raw incoming metadata and the merged result are logged at info level.
        Log.i("Metadata:", metadata.toString())
        Log.i("AdMetadata:", adMetadata.toString())
    }
}
