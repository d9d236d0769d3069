/*
 * Holds shared Robolectric helpers and a runnable demo. loadedPage waits until a player's web view
 * has its HTML, idleMainLooper advances the paused main looper, and sendPageEvent plays the page's
 * part by calling the registered androidBridge object through reflection. RunExample starts the
 * StandInServer class rule and builds ExampleActivity. It prints both loaded pages, sends the same
 * six events to each player, and finally prints what every OMID AdSession recorded.
 * MiniPlayerTest, PlayerEventsTest and PlayerLoadingTest reuse these helpers.
 */
package com.pelrovex.player.example

import android.os.Looper
import com.iab.omid.library.exco.adsession.AdSession
import com.pelrovex.player.R
import com.pelrovex.player.standin.StandInServer
import com.pelrovex.player.views.ExCoPlayerView
import com.pelrovex.player.views.ExCoWebView
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/** Runs the main looper until the player's web view holds a page; the download runs on an IO thread. */
fun loadedPage(player: ExCoPlayerView): ShadowWebView.LoadDataWithBaseURL {
    // There are 500 rounds, and each one advances the looper's clock 50 ms and sleeps 20 ms of
    // real time. The wait therefore gives up after roughly 10 seconds of wall time.
    repeat(500) {
        // Runs queued main-thread work before child 0 is tried as an ExCoWebView. The check
        // returns as soon as that web view has recorded a loadDataWithBaseURL call.
        idleMainLooper(Duration.ofMillis(50))
        (player.getChildAt(0) as? ExCoWebView)?.let { shadowOf(it).lastLoadDataWithBaseURL }?.let { return it }
        // Idling only moves the fake clock, so this real sleep is what gives the download thread
        // time to finish.
        Thread.sleep(20)
    }
    throw AssertionError("the player page never loaded")
}

/**
 * With the default ZERO it runs only tasks already due. A positive duration also moves the fake
 * clock and runs the tasks scheduled within it.
 */
fun idleMainLooper(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

/** What the page's script does: it hands each player event to the registered androidBridge. */
fun ExCoPlayerView.sendPageEvent(eventJson: String) {
    // Child 0 must be the ExCoWebView or the cast throws. getJavascriptInterface returns an
    // untyped object, so sendEvent is looked up by reflection.
    val bridge = shadowOf(getChildAt(0) as ExCoWebView).getJavascriptInterface("androidBridge")
    bridge.javaClass.getMethod("sendEvent", String::class.java).invoke(bridge, eventJson)
    // Idles the looper so that any work the bridge posted to the main thread has run before the
    // caller asserts.
    idleMainLooper()
}

/** Starts the example under Robolectric, the host here: mvn test -Dtest=RunExample */
@RunWith(RobolectricTestRunner::class)
class RunExample {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StandInServer()
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val players = listOf(activity.requireViewById<ExCoPlayerView>(R.id.layout_player), activity.codePlayer)
        // Both pages must be loaded before any event is sent, because sendPageEvent needs child 0
        // to be the ExCoWebView.
        for (player in players) {
            val page = loadedPage(player)
            println("\nloaded ${page.baseUrl}\n(${page.data.length} characters):\n${page.data}\n")
        }
        for (player in players) {
            // The events follow a player's life. The last one, player-resized, has no callback of
            // its own and reaches unknownEvent, as PlayerEventsTest expects.
            listOf(
                """{"type":"player","name":"player-init","metadata":{},"noninteraction":true}""",
                """{"type":"ad","name":"ad-started","metadata":{},"noninteraction":true}""",
                """{"type":"ad","name":"ad-impression","metadata":{"progress":{"duration":30,"time":0},"skippable":true,"skipOffset":5},"noninteraction":true}""",
                """{"type":"ad","name":"ad-first-quartile","metadata":{"progress":{"duration":30,"time":7.5}},"noninteraction":true}""",
                """{"type":"ad","name":"ad-completed","metadata":{"progress":{"duration":30,"time":30}},"noninteraction":true}""",
                """{"type":"player","name":"player-resized","metadata":{},"noninteraction":true}""",
            ).forEach { player.sendPageEvent(it) }
        }
        println("\nOMID stand-in, each ad session's events:")
        // sessions is a shared companion list, so it holds every session created in this JVM so
        // far.
        AdSession.sessions.forEach { println(it.events) }
    }
}
