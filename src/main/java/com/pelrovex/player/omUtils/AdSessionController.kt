/*
 * Drives an OMID HTML video ad session for an ExCoWebView by turning player callbacks into OMID
 * calls. Construction creates the session and its MediaEvents and AdEvents, then starts it. Later
 * callbacks launch on a main-thread scope and call the matching event object. An impression sends
 * impressionOccurred, then the loaded VAST properties, then the media start. Completion or skip
 * finishes the session and clears all three fields. Every OMID call goes through
 * errorEventHandler, which logs success or failure and never rethrows.
 */
package com.pelrovex.player.omUtils

import android.content.Context
import com.pelrovex.player.AdMetadata
import com.pelrovex.player.ExCoDelegate
import com.pelrovex.player.logger.LoggerService
import com.pelrovex.player.views.ExCoWebView
import com.iab.omid.library.exco.adsession.AdEvents
import com.iab.omid.library.exco.adsession.AdSession
import com.iab.omid.library.exco.adsession.CreativeType
import com.iab.omid.library.exco.adsession.media.InteractionType
import com.iab.omid.library.exco.adsession.media.MediaEvents
import com.iab.omid.library.exco.adsession.media.Position
import com.iab.omid.library.exco.adsession.media.VastProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Volumes passed to OMID media start and volume-change calls are 0 when muted and 1 when unmuted.
 */
const val HARDCODED_VOLUME_MUTED: Float = 0.0f
const val HARDCODED_VOLUME_UNMUTED: Float = 1.0f
const val HARDCODED_DURATION_FIRST: Float = 5.0f
const val HARDCODED_DURATION_SECOND: Float = 1.0f

class AdSessionController(
    val context: Context,
    val excoWebView: ExCoWebView,
    val customReferenceData: String
) : ExCoDelegate {
    /**
     * OMID calls are made from the main thread, and the SupervisorJob keeps one failed event
     * coroutine from cancelling the scope for later events.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * The three fields are null before setup succeeds and after refreshEvent; callers use safe
     * calls, so events that arrive then do nothing.
     */
    var adSession: AdSession? = null
    var mediaEvents: MediaEvents? = null
    var adEvents: AdEvents? = null

    init {
        // Runs in the constructor, so the session is already started once the controller exists.
        setUpAdSession(context, excoWebView, customReferenceData)
    }

    /**
     * Sets up an ad session for the given ExCoWebView and custom reference data.
     *
     * @param context The context in which the ad session is being set up.
     * @param excoWebView The ExCoWebView in which the ad session is being set up.
     * @param customReferenceData Custom reference data for the ad session.
     */
    private fun setUpAdSession(context: Context, excoWebView: ExCoWebView, customReferenceData: String) {
        // If creation throws, the failure is logged only at debug level and adSession stays null
        // for the calls below.
        try {

            // Creating an HTML video ad session with the OMID partner name and version.
            adSession = AdSessionUtil.getHtmlAdSession(
                context,
                excoWebView,
                customReferenceData,
                CreativeType.VIDEO,
                "exco",
                "1.4.8"
            )

            LoggerService.debug("Omid:adSessionCreated")


        } catch (e: Exception) {
            LoggerService.debug("Omid:adSession:${e.message}")

        }

        // Creating Media Event
        mediaEvents = MediaEvents.createMediaEvents(adSession)

        //Creating Adevent object to listen media event
        adEvents = AdEvents.createAdEvents(adSession)

        //Starting the ad session through the error event handler
        errorEventHandler({
            // Started only after MediaEvents and AdEvents are created, because OMID requires both
            // to exist before the session starts.
            adSession?.start()
        }, OMEvent.AdSessionStart)

    }

    /**
     * Refreshes the ad session by setting its properties to null.
     */
    internal fun refreshEvent() {
        // After this, event callbacks become no-ops, yet errorEventHandler still logs them as
        // Success because nothing throws.
        adSession = null
        mediaEvents = null
        adEvents = null
    }

    override fun playerInit() {
        LoggerService.debug("Omid:EventCalled:${::playerInit.name}")
    }

    override fun playerPlaying() {
        // Each playing callback is reported as a resume, including the first one.
        scope.launch {
            errorEventHandler({
                mediaEvents?.resume()
            }, OMEvent.MediaEventResume)
        }
    }

    override fun adInit() {
        scope.launch {
            LoggerService.debug("Omid:EventCalled:${::adInit.name}")
        }
    }

    override fun adStarted() {
        scope.launch {
            LoggerService.debug("Omid:EventCalled:${::adStarted.name}")
        }
    }

    override fun adImpression(metadata: AdMetadata) {
        scope.launch {
            // The impression is reported before the loaded event and the media start, all in one
            // coroutine so they keep this order.
            errorEventHandler({
                adEvents?.impressionOccurred()
            }, OMEvent.AdEventImpressionOccurred)

            // A null skippable flag counts as non-skippable, and a skippable ad with no skipOffset
            // reports a skip offset of 0 seconds.
            if (metadata.skippable == true) {
                errorEventHandler({
                    adEvents?.loaded(
                        VastProperties.createVastPropertiesForSkippableMedia(
                            metadata.skipOffset ?: 0f,
                            true,
                            Position.STANDALONE
                        )
                    )
                }, OMEvent.AdEventAdLoaded)
            } else {
                errorEventHandler({
                    adEvents?.loaded(
                        VastProperties.createVastPropertiesForNonSkippableMedia(
                            true,
                            Position.STANDALONE
                        )
                    )
                }, OMEvent.AdEventAdLoaded)
            }

            errorEventHandler({
                // A missing duration becomes 1 second. The second argument is the starting volume,
                // the unmuted value.
                mediaEvents?.start(
                    metadata.duration ?: 1f,
                    HARDCODED_VOLUME_UNMUTED
                )
            }, OMEvent.MediaEventStart)
        }

    }

    override fun playerLoad() {
        LoggerService.debug("Omid:EventCalled:${::playerLoad.name}")
    }

    override fun playerClosed() {
    }

    override fun playerUnmuted() {
        scope.launch {
            errorEventHandler({
                mediaEvents?.volumeChange(HARDCODED_VOLUME_UNMUTED)
            }, OMEvent.MediaEventVolumeUnmuted)
        }
    }

    override fun adCompleted() {
        //Destroy events
        scope.launch {
            errorEventHandler({
                mediaEvents?.complete()
            }, OMEvent.MediaEventComplete)

            errorEventHandler({
                // If finish throws, refreshEvent is not reached and the fields keep the finished
                // session.
                adSession?.finish()
                refreshEvent()
            }, OMEvent.AdSessionFinished)
        }
    }

    override fun adSkipped() {
        scope.launch {
            errorEventHandler({
                mediaEvents?.skipped()
            }, OMEvent.MediaEventSkipped)

            errorEventHandler({
                // Same finish-and-clear step as after completion, run after the skipped event.
                adSession?.finish()
                refreshEvent()
            }, OMEvent.AdSessionFinished)
        }

    }

    override fun playerMuted() {
        scope.launch {
            // Mute and unmute report only the fixed volume values, not the player's actual level.
            errorEventHandler({
                mediaEvents?.volumeChange(HARDCODED_VOLUME_MUTED)
            }, OMEvent.MediaEventVolumeMuted)
        }
    }

    override fun playerPaused() {
        scope.launch {
            errorEventHandler({
                mediaEvents?.pause()
            }, OMEvent.MediaEventPause)
        }
    }

    override fun adFirstQuartile() {
        scope.launch {
            errorEventHandler({
                mediaEvents?.firstQuartile()
            }, OMEvent.MediaEventFirstQuartile)
        }
    }

    override fun adMidpoint() {
        scope.launch {
            errorEventHandler({
                mediaEvents?.midpoint()
            }, OMEvent.MediaEventMidpoint)
        }
    }

    override fun adThirdQuartile() {
        scope.launch {
            errorEventHandler({
                mediaEvents?.thirdQuartile()
            }, OMEvent.MediaEventThirdQuartile)
        }
    }

    override fun adClicked() {
        scope.launch {
            errorEventHandler({
                mediaEvents?.adUserInteraction(InteractionType.CLICK)
            }, OMEvent.MediaEventAdUserClick)
        }
    }

    override fun unknownEvent(event: String) {
        scope.launch {
            LoggerService.debug("Omid:UnknownEventCalled:$event")
        }
    }

    /**
     * A function that handles errors.
     *
     * @param event A function representing the event to be handled.
     */
    private fun errorEventHandler(event: () -> Unit, eventType: OMEvent) {
        // A NullPointerException from the call is logged as an uninitialized event, and any other
        // Exception is logged with its message; neither is rethrown, so one failed OMID call does
        // not stop the events after it.
        try {
            event()
            LoggerService.debug("Omid:${eventType.name} Success")
        } catch (e: NullPointerException) {
            LoggerService.error("Omid:${eventType.name} isn't initialized")
        } catch (e: Exception) {
            LoggerService.error("Omid:${eventType.name}:${e.message}")
        }
    }
}
