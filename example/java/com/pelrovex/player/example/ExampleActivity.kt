/*
 * Sets up a screen with two ExCoPlayerView players, one inflated from example_activity and one
 * built in onCreate, and gives each a PrintingListener so that every delegate callback is printed
 * under that player's label. The code player is loaded with TEST_CONFIGURATION before it is added
 * to the players LinearLayout, while the layout player gets no loadPlayer call here.
 * LoggerService.initializeLogger runs first because, as SdkLoggingTest shows, the SDK's info and
 * error lines are dropped until it has run.
 */
package com.pelrovex.player.example

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.pelrovex.player.AdMetadata
import com.pelrovex.player.ExCoDelegate
import com.pelrovex.player.R
import com.pelrovex.player.configuration.PlayerConfiguration
import com.pelrovex.player.logger.LoggerService
import com.pelrovex.player.views.ExCoPlayerView

/**
 * The host app's part: one player from its layout, one from code, each with a listener that
 * prints the events it receives.
 */
class ExampleActivity : Activity() {
    /**
     * Set in onCreate. RunExample and the tests read it after setup() to reach the player made in
     * code.
     */
    lateinit var codePlayer: ExCoPlayerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoggerService.initializeLogger()
        setContentView(R.layout.example_activity)
        // requireViewById throws if the id is missing. The layout player is not loaded here; its
        // page comes from its XML attributes, as PlayerLoadingTest checks.
        requireViewById<ExCoPlayerView>(R.id.layout_player).publicListener = PrintingListener("layout player")

        codePlayer = ExCoPlayerView(this)
        codePlayer.publicListener = PrintingListener("code player")
        // Loaded before it is attached. PlayerLoadingTest shows that a second loadPlayer on the
        // same view changes nothing, so this configuration is the one that sticks.
        codePlayer.loadPlayer(PlayerConfiguration.TEST_CONFIGURATION)
        requireViewById<LinearLayout>(R.id.players).addView(codePlayer)
    }
}

class PrintingListener(private val player: String) : ExCoDelegate {
    /**
     * Each line names the player, e.g. "code player got adMidpoint".
     */
    private fun print(event: String) = println("$player got $event")

    override fun playerInit() = print("playerInit")
    override fun playerLoad() = print("playerLoad")
    override fun playerPlaying() = print("playerPlaying")
    override fun playerPaused() = print("playerPaused")
    override fun playerUnmuted() = print("playerUnmuted")
    override fun playerMuted() = print("playerMuted")
    override fun playerClosed() = print("playerClosed")
    override fun adInit() = print("adInit")
    override fun adStarted() = print("adStarted")
    override fun adImpression(metadata: AdMetadata) = print("adImpression $metadata")
    override fun adFirstQuartile() = print("adFirstQuartile")
    override fun adMidpoint() = print("adMidpoint")
    override fun adThirdQuartile() = print("adThirdQuartile")
    override fun adCompleted() = print("adCompleted")
    override fun adSkipped() = print("adSkipped")
    override fun adClicked() = print("adClicked")
    override fun unknownEvent(event: String) = print("unknownEvent $event")
}
