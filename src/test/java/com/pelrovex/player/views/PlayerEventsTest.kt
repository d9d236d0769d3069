/*
 * Drives the code player of an ExampleActivity by sending JSON events through its androidBridge,
 * and checks two outputs: the ExCoDelegate callbacks and what each OMID AdSession records. A proxy
 * listener turns each callback and its single argument into one string, so order and AdMetadata
 * contents are compared in one assertion. Malformed JSON, or JSON missing fields, must be logged
 * as JSON_ERROR and fire nothing. The player field's initializer waits for the page, so the bridge
 * exists before any event.
 */
package com.pelrovex.player.views

import com.iab.omid.library.exco.adsession.AdSession
import com.pelrovex.player.ExCoDelegate
import com.pelrovex.player.example.ExampleActivity
import com.pelrovex.player.example.loadedPage
import com.pelrovex.player.example.sendPageEvent
import com.pelrovex.player.logger.Logger
import com.pelrovex.player.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PlayerEventsTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StandInServer()
    }

    private val activityController = Robolectric.buildActivity(ExampleActivity::class.java).setup()
    /**
     * loadedPage blocks until the web view has its page, so every test starts with the bridge in
     * place.
     */
    private val player = activityController.get().codePlayer.also { loadedPage(it) }

    /** Each callback that reached the listener, with its argument. */
    private val received = mutableListOf<String>()

    /**
     * Replaces the PrintingListener that ExampleActivity set in onCreate.
     */
    init {
        // The handler runs for every ExCoDelegate method. args is null for methods without
        // arguments and listOfNotNull drops it, so playerInit gives "playerInit" and adImpression
        // gives "adImpression" followed by the metadata.
        player.publicListener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExCoDelegate::class.java)) { _, method, args ->
            received += listOfNotNull(method.name, args?.single()).joinToString(" ")
            // Every delegate method returns nothing, so null is a valid return from the handler.
            null
        } as ExCoDelegate
    }

    /**
     * The type is "event" for every name, yet the expected callbacks still match, so the name
     * alone must choose the callback.
     */
    private fun send(name: String, metadata: String = "{}") =
        player.sendPageEvent("""{"type":"event","name":"$name","metadata":$metadata,"noninteraction":true}""")

    @After
    fun leave() {
        activityController.pause().stop().destroy()
    }

    @Test
    fun `each page event reaches its callback, metadata is merged and carried over to adImpression`() {
        // Metadata sent with player-init must be kept and merged with later metadata. Duration 30,
        // time 1 and the url from here join skippable and skipOffset 5 from ad-impression in the
        // one AdMetadata.
        send("player-init", """{"progress":{"duration":30,"time":1},"url":"https://ad.example/click"}""")
        // enter-fullscreen, exit-fullscreen and cta-clicked have no entry in the expected list, so
        // they must call nothing. player-resized, by contrast, reaches unknownEvent.
        listOf(
            "player-load", "player-playing", "player-unmuted", "player-muted", "player-paused", "player-closed",
            "enter-fullscreen", "exit-fullscreen", "cta-clicked", "ad-init", "ad-started"
        ).forEach { send(it) }
        send("ad-impression", """{"skippable":true,"skipOffset":5}""")
        listOf(
            "ad-first-quartile", "ad-midpoint", "ad-third-quartile", "ad-completed", "ad-skipped", "ad-clicked", "player-resized"
        ).forEach { send(it) }

        assertEquals(
            listOf(
                "playerInit", "playerLoad", "playerPlaying", "playerUnmuted", "playerMuted", "playerPaused", "playerClosed",
                "adInit", "adStarted",
                "adImpression AdMetadata(duration=30.0, time=1.0, skippable=true, skipOffset=5.0, url=https://ad.example/click)",
                "adFirstQuartile", "adMidpoint", "adThirdQuartile", "adCompleted", "adSkipped", "adClicked",
                "unknownEvent player-resized"
            ),
            received
        )
    }

    @Test
    fun `malformed event JSON is logged and fires nothing`() {
        player.sendPageEvent("{not json")
        // This is valid JSON but lacks metadata and noninteraction, and it must be treated as
        // malformed too.
        player.sendPageEvent("""{"type":"event","name":"player-init"}""")

        assertEquals(emptyList<String>(), received)
        // Each of the two failures must log exactly one ERROR line.
        val errors = ShadowLog.getLogsForTag(Logger.LOGGER_TAG).map { it.msg }.filter { it.startsWith("[ERROR]") }
        assertEquals(2, errors.size)
        assertTrue(errors.toString(), errors.all { it.startsWith("[ERROR] JSON_ERROR:") })
    }

    @Test
    fun `an ad's measurement reaches its OMID session on the web view, complete and skip finish it`() {
        // ad-started must open a new session and start it. ad-impression must then record the
        // impression, loaded with its VastProperties, and a media start with duration 30 and
        // volume 1.0.
        send("ad-started")
        send("ad-impression", """{"progress":{"duration":30,"time":0},"skippable":true,"skipOffset":5}""")
        // Each event maps to one media call: paused and playing to pause and resume, muted and
        // unmuted to volumeChange 0.0 and 1.0, and ad-clicked to CLICK. ad-completed adds complete
        // then finish, and the ad-midpoint after it must record nothing.
        listOf(
            "ad-first-quartile", "ad-midpoint", "ad-third-quartile", "player-paused", "player-playing",
            "player-muted", "player-unmuted", "ad-clicked", "ad-completed", "ad-midpoint"
        ).forEach { send(it) }
        // Newest last, so this is the session that this test's ad-started created.
        val completed = AdSession.sessions.last()

        // The session's ad view must be the player's web view.
        assertSame(player.getChildAt(0), completed.adView)
        assertEquals(
            listOf(
                "start", "impression",
                "loaded VastProperties(isSkippable=true, skipOffset=5.0, isAutoPlay=true, position=STANDALONE)",
                "start duration=30.0 volume=1.0", "firstQuartile", "midpoint", "thirdQuartile", "pause", "resume",
                "volumeChange 0.0", "volumeChange 1.0", "adUserInteraction CLICK", "complete", "finish"
            ),
            completed.events
        )

        send("ad-started")
        // skippable false without skipOffset gives non-skippable properties, yet the media start
        // still shows duration 30, carried over from the earlier metadata.
        send("ad-impression", """{"skippable":false}""")
        // skipped ends the session with finish, and the ad-midpoint that follows adds nothing.
        send("ad-skipped")
        send("ad-midpoint")
        assertEquals(
            listOf(
                "start", "impression",
                "loaded VastProperties(isSkippable=false, skipOffset=null, isAutoPlay=true, position=STANDALONE)",
                "start duration=30.0 volume=1.0", "skipped", "finish"
            ),
            AdSession.sessions.last().events
        )
    }
}
