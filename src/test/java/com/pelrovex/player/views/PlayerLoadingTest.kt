/*
 * Checks how ExCoPlayerView loads its page: the address built from a configuration or from layout
 * attributes, and HTML with the OMID script injected and the bridge listener and verification
 * script appended. It also checks the fade-in, the WebViewCache entry per player id, and what
 * survives detach, reattach and activity recreation. Each test builds an ExampleActivity, whose
 * code player is loaded with TEST_CONFIGURATION and whose layout player comes from XML, while the
 * StandInServer rule serves pages and scripts. Leaving the activity for good must empty the cache.
 */
package com.pelrovex.player.views

import android.view.View
import android.view.ViewGroup
import com.iab.omid.library.exco.adsession.AdSession
import com.pelrovex.player.ExCoDelegate
import com.pelrovex.player.R
import com.pelrovex.player.cache.WebViewCache
import com.pelrovex.player.configuration.PlayerConfiguration
import com.pelrovex.player.example.ExampleActivity
import com.pelrovex.player.example.idleMainLooper
import com.pelrovex.player.example.loadedPage
import com.pelrovex.player.example.sendPageEvent
import com.pelrovex.player.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerLoadingTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StandInServer()

        /**
         * The id expected in the code player's address and as its cache key.
         */
        const val CODE_PLAYER_ID = "00000000-0000-0000-0000-000000000000"
        /**
         * The id expected in the layout player's address and as its cache key.
         */
        const val LAYOUT_PLAYER_ID = "11111111-1111-1111-1111-111111111111"
    }

    private val activityController = Robolectric.buildActivity(ExampleActivity::class.java).setup()

    @After
    fun leave() {
        // The recreation test destroys the activity itself, so leave only tears down an activity
        // that is still alive.
        if (!activityController.get().isDestroyed) activityController.pause().stop().destroy()
    }

    /** The page, with the OMID script injected, then the bridge listener and the verification script appended. */
    private fun assertPlayerPage(playerId: String, html: String) {
        // The paths are relative, so the tests must run from the project root, where the server
        // reads the same files.
        val omidScript = File("stubs/server/omsdk_v1.js").readText()
        val verificationScript = File("stubs/server/omid_validation_verification_script_v1.js").readText()
        // Gives the position of each marker; -1 means it is missing. Sorted positions mean the
        // head script, the player div, the bridge listener and the verification script appear in
        // that order.
        val parts = listOf(
            "<head><script type=\"text/javascript\">$omidScript</script>",
            "data-player-id=\"$playerId\"",
            "window.androidBridge.sendEvent(data)",
            "<script>$verificationScript</script>"
        ).map { html.indexOf(it) }
        assertTrue(html, parts.all { it >= 0 } && parts == parts.sorted())
        // Nothing may follow the verification script.
        assertTrue(html.endsWith("<script>$verificationScript</script>"))
    }

    @Test
    fun `a player from code loads the page of its configuration, app label and package and fades in, a second loadPlayer does nothing`() {
        val player = activityController.get().codePlayer
        // 300 ms of looper time must be enough for the fade-in, so the player is VISIBLE before
        // the page has even been awaited.
        idleMainLooper(Duration.ofMillis(300))
        val webView = player.getChildAt(0) as ExCoWebView
        assertEquals(View.VISIBLE, player.visibility)
        val page = loadedPage(player)

        // App name and bundle are the package. The configuration's values are URL-encoded, e.g.
        // "://" becomes %3A%2F%2F.
        assertEquals(
            "https://player.vendor.example/app/android/player/$CODE_PLAYER_ID?appn=com.pelrovex.player&appb=com.pelrovex.player" +
                "&appc=Sport&appsi=512412&appsu=https%3A%2F%2Fafsajfn&appv=1241&deviceid=859585019f3a276f8&ifa=8a9f3a276f8",
            page.baseUrl
        )
        assertPlayerPage(CODE_PLAYER_ID, page.data)
        // The web view itself is registered as androidBridge, so the page calls sendEvent on
        // ExCoWebView.
        assertSame(webView, shadowOf(webView).getJavascriptInterface("androidBridge"))
        // The cache, keyed by player id, holds this very instance.
        assertSame(webView, WebViewCache.getWebViewFromCache(CODE_PLAYER_ID))

        // A second loadPlayer with another id must not add a web view, reload the page or cache
        // anything under the new id.
        player.loadPlayer(PlayerConfiguration("another-player", null, null, null, null, null, null))
        idleMainLooper(Duration.ofSeconds(1))
        assertEquals(listOf(webView), List(player.childCount) { player.getChildAt(it) })
        // The same record object shows that no later loadDataWithBaseURL call happened.
        assertSame(page, shadowOf(webView).lastLoadDataWithBaseURL)
        assertNull(WebViewCache.getWebViewFromCache("another-player"))
    }

    @Test
    fun `a player detached and attached again shows its web view again and still opens measurement`() {
        val player = activityController.get().codePlayer
        val webView = loadedPage(player).let { player.getChildAt(0) }
        val players = player.parent as ViewGroup
        // Removing and re-adding the player runs its detach and attach paths with the page already
        // loaded.
        players.removeView(player)
        players.addView(player)
        idleMainLooper(Duration.ofSeconds(2))
        assertSame(webView, player.getChildAt(0))

        // Counting the earlier sessions lets drop(...).single() pick out the one ad-started
        // creates and check that exactly one was made.
        val sessions = AdSession.sessions.size
        player.sendPageEvent("""{"type":"ad","name":"ad-started","metadata":{},"noninteraction":true}""")
        assertSame(webView, AdSession.sessions.drop(sessions).single().adView)
    }

    @Test
    fun `a player from a layout loads the page of its attributes, leaving absent ones out`() {
        val page = loadedPage(activityController.get().requireViewById(R.id.layout_player))

        // A list attribute is joined with commas before encoding, so three categories become
        // Sport%2CVideoGame%2CFood.
        assertEquals(
            "https://player.vendor.example/app/android/player/$LAYOUT_PLAYER_ID?appn=com.pelrovex.player&appb=com.pelrovex.player" +
                "&appc=Sport%2CVideoGame%2CFood&appsi=512412&appsu=https%3A%2F%2Fstore.example%2Fapp&appv=7&deviceid=42&ifa=example-ifa",
            page.baseUrl
        )
        assertPlayerPage(LAYOUT_PLAYER_ID, page.data)

        // Only playerId is set. The expected address keeps appn, appb, appv=0 and deviceid=0 but
        // leaves out appc, appsi, appsu and ifa.
        ExCoPlayerView(activityController.get(), Robolectric.buildAttributeSet().addAttribute(R.attr.playerId, "bare").build())
        // This view is never attached, so its address is read from the last line logged under the
        // BaseUrl tag.
        assertEquals(
            "https://player.vendor.example/app/android/player/bare?appn=com.pelrovex.player&appb=com.pelrovex.player&appv=0&deviceid=0",
            ShadowLog.getLogsForTag("BaseUrl").last().msg
        )
    }

    @Test
    fun `on rotation the cached web view is reused without a reload, the page's events reach the new view, leaving drops it from the cache`() {
        val page = loadedPage(activityController.get().codePlayer)
        val webView = activityController.get().codePlayer.getChildAt(0)
        val pageBridge = shadowOf(webView as ExCoWebView).getJavascriptInterface("androidBridge")

        // recreate() destroys the activity and builds a new one, as a configuration change does.
        // The new code player must take the cached web view for the same id.
        activityController.recreate()
        val recreatedPlayer = activityController.get().codePlayer
        // The same record means the page was not loaded again.
        assertSame(page, loadedPage(recreatedPlayer))
        assertSame(webView, recreatedPlayer.getChildAt(0))
        // A real sleep plus looper time give any late reload the chance to happen, so that the
        // next assertion would catch it.
        Thread.sleep(500)
        idleMainLooper(Duration.ofSeconds(1))
        assertSame(page, shadowOf(webView).lastLoadDataWithBaseURL)

        val received = mutableListOf<String>()
        recreatedPlayer.publicListener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExCoDelegate::class.java)) { _, method, _ ->
            received += method.name
            null
        } as ExCoDelegate
        // Calls the bridge object taken before recreation, as the page's script would, and the
        // event must now reach the new player's listener.
        pageBridge.javaClass.getMethod("sendEvent", String::class.java)
            .invoke(pageBridge, """{"type":"player","name":"player-init","metadata":{},"noninteraction":true}""")
        assertEquals(listOf("playerInit"), received)

        // A real leave, unlike recreation, must drop both players' entries from the cache.
        activityController.pause().stop().destroy()
        assertNull(WebViewCache.getWebViewFromCache(CODE_PLAYER_ID))
        assertNull(WebViewCache.getWebViewFromCache(LAYOUT_PLAYER_ID))
    }
}
