/*
 * Checks the mini player. When the ScrollView carries an ExCoPlayerView out of sight, its web view
 * moves into a full-window ConstraintLayout on the decor view, pinned to the bottom-end corner.
 * When the player is scrolled back into view, the web view returns to the player. The player sits
 * at the top of a column with a 3000 px filler below it, so a scroll to 1000 hides it and a scroll
 * to 0 shows it. Each test gets a fresh activity from the controller, which leave destroys.
 */
package com.pelrovex.player.views

import android.app.Activity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelrovex.player.configuration.PlayerConfiguration
import com.pelrovex.player.example.idleMainLooper
import com.pelrovex.player.example.loadedPage
import com.pelrovex.player.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Duration
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class MiniPlayerTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StandInServer()
    }

    /**
     * JUnit makes a new test instance for each test, so every test gets its own activity.
     */
    private val activityController = Robolectric.buildActivity(Activity::class.java).setup()

    @After
    fun leave() {
        // Runs the activity through to destroyed so that no live activity is left for the next
        // test.
        activityController.pause().stop().destroy()
    }

    /** Robolectric draws no frames, and a frame is where the window tells its views of a scroll. */
    private fun scrollTo(scrollView: ScrollView, y: Int) {
        scrollView.scrollTo(0, y)
        // dispatchOnScrollChanged is not public, so reflection calls it to run the tree's scroll
        // listeners.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }
            .invoke(scrollView.viewTreeObserver)
        // 100 ms of looper time runs any work the listeners posted, such as moving the web view.
        idleMainLooper(Duration.ofMillis(100))
    }

    @Test
    fun `scrolled away the web view moves into the mini player at the window's bottom-end corner, scrolled back it returns`() {
        val activity = activityController.get()
        val player = ExCoPlayerView(activity)
        val scrollView = ScrollView(activity)
        scrollView.addView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // The 100 px height asked for here is not final: the player is later expected at 16:9
            // of the width. For example, a 320 px wide scroll view gives a 180 px player.
            addView(player, MATCH_PARENT, 100)
            // The filler makes the column long enough for the player to scroll fully out of sight.
            addView(View(activity), MATCH_PARENT, 3000)
        })
        activity.setContentView(scrollView)
        player.loadPlayer(PlayerConfiguration.TEST_CONFIGURATION)
        loadedPage(player)
        // Taken before scrolling, because once the web view has moved it is no longer the player's
        // child.
        val webView = player.getChildAt(0)

        scrollTo(scrollView, 1000)
        // This cast fails if the web view did not move, so it is the first check.
        val miniPlayer = webView.parent as ConstraintLayout
        val constraints = webView.layoutParams as ConstraintLayout.LayoutParams
        val density = activity.resources.displayMetrics.density
        // The platform's navigation_bar_height is not a public R field, so it is looked up by
        // name.
        val navigationBar = activity.resources.getDimensionPixelSize(
            activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        )

        assertSame(activity.window.decorView, miniPlayer.parent)
        assertEquals(listOf(MATCH_PARENT, MATCH_PARENT), listOf(miniPlayer.layoutParams.width, miniPlayer.layoutParams.height))
        // Robolectric's WebView takes no bounds from a layout, but it is measured.
        assertEquals(listOf((200 * density).roundToInt(), (112 * density).roundToInt()), listOf(webView.measuredWidth, webView.measuredHeight))
        // ConstraintLayout constraints point to their parent by id, and endToEnd and
        // bottomToBottom both use this one.
        assertNotEquals(View.NO_ID, miniPlayer.id)
        assertEquals(listOf(miniPlayer.id, miniPlayer.id), listOf(constraints.endToEnd, constraints.bottomToBottom))
        // The web view sits above the navigation bar with 100 px to spare. For example, a 96 px
        // bar gives a padding of 196.
        assertEquals(100 + navigationBar, miniPlayer.paddingBottom)
        assertEquals(scrollView.width * 9 / 16, player.height)

        scrollTo(scrollView, 0)
        // The same web view instance comes back, not a new one.
        assertSame(player, webView.parent)
    }
}
