/*
 * Hosts a web-based video and ad player in a frame layout and moves its web view between this view
 * and a small floating player in a screen corner as this view scrolls on and off screen. The
 * player is built either from XML attributes during construction or from loadPlayer. Each path
 * takes a web view from a cache keyed by player ID, schedules a delayed fade-in add, wires page
 * events to a bridge and loads the page HTML unless the cache marks that ID as undergoing a
 * configuration change. Attaching adds the mini player container to the root view and registers
 * listeners, and detaching undoes this and cancels pending coroutines. isPlayingRequired carries a
 * pending re-add over to the next attach.
 */
@file:JvmName("ExCoPlayerViewKt")

package com.pelrovex.player.views

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import com.pelrovex.player.ExCoDelegate
import com.pelrovex.player.ExCoWebChromeClient
import com.pelrovex.player.JsBridge
import com.pelrovex.player.R
import com.pelrovex.player.UrlComposer
import com.pelrovex.player.delayOnIO
import com.pelrovex.player.cache.WebViewCache
import com.pelrovex.player.configuration.PlayerConfiguration
import com.pelrovex.player.logger.LoggerService
import com.pelrovex.player.omUtils.AdLoader
import com.pelrovex.player.omUtils.AdSessionController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val CURRENT_WORKING_LINK = "https://player.adplayer.example/app/android/player/YOUR_PLAYER_ID?appn=HostApp&appb=com.example.hostapp&appc=Sport,VideoGame,Food&appsi=5&appsu=https://appStoreUrl&appv=5&deviceid=5&ifa=ifaLink"

/**
 * JSON text passed as the third argument to each AdSessionController created when an ad starts.
 */
const val CUSTOM_REFERENCE_DATA: String = "{ \"birthday\":-310957844000, \"user\":\"me\" }"

@Suppress("unused", "MemberVisibilityCanBePrivate")
class ExCoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Added to the root view, not to this view, so the mini player can float over the rest of the
     * screen; ConstraintSet needs its generated ID to connect children to it.
     */
    private val miniPlayerContainer = ConstraintLayout(context).apply { id = ViewCompat.generateViewId() }
    /**
     * Kept in fields so the same listener instances can be removed in onDetachedFromWindow.
     */
    private val scrollChangedListener = getScrollChangedListener()
    private val windowAttachListener = getWindowAttachListener()
    /**
     * SupervisorJob lets one failing child fail without cancelling the others;
     * onDetachedFromWindow cancels only the children, so the scope still accepts new work.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val playerAspectRatio = 16.0 / 9.0
    private var excoWebView: ExCoWebView? = null
    private var miniPlayerWidthDp = 200
    /**
     * 200 / (16 / 9) = 112.5, truncated to 112 dp.
     */
    private var miniPlayerHeightDp = (miniPlayerWidthDp / playerAspectRatio).toInt()
    /**
     * Raw pixels, not dp; getPaddingForMiniPlayer adds the navigation bar height to one of these
     * two.
     */
    private var screenEndPaddingPx = 70
    private var screenBottomPaddingPx = 100
    /**
     * Fade length in ms for the first appearance of the player; later moves between containers use
     * the 600 ms default.
     */
    private var initialPlayerAnimationDuration = 2000L
    /**
     * Set by a delayed add that finds the view detached, and on each detach;
     * handleUiContentWhenPlayingRequired reads it on attach and clears it after the deferred
     * placement.
     */
    private var isPlayingRequired = false
    /**
     * Created in the adStarted callback and set to null on adCompleted or adSkipped, so each ad
     * gets its own controller.
     */
    private var adSessionController: AdSessionController? = null

    /** Set a callback to listen to player events for UI updates. */
    var publicListener: ExCoDelegate? = null

    /**
     * If the XML carries a playerId, the player is built here, and a later loadPlayer call returns
     * at once because excoWebView is then set.
     */
    init {
        handleAttributes(attrs)
        LoggerService.info("ExCoPlayer initialized")
    }

    /**
     * Loads a player with the given player configuration.
     * Required to use ExCoView from Programmatically or xml.attribute
     *
     * @param playerConfiguration The player configuration defining parameters and appearance.
     */
    fun loadPlayer(playerConfiguration: PlayerConfiguration) {
        // A second call, or a call after the XML attributes built the player, does nothing.
        if (excoWebView != null) return

        // Reuses the cached web view for this player ID if there is one, so a page kept through a
        // configuration change is not rebuilt.
        excoWebView = getWebView(playerId = playerConfiguration.playerId)
        val applicationName = getApplicationName()
        val packageName = context.packageName
        val baseUrl =
            playerConfiguration.getPlayerUrl(appName = applicationName, bundleName = packageName)

        LoggerService.debug("LoadPlayerWithBaseUrl:$baseUrl")

        // Runs on the main thread after 300 ms; if the view is not yet in a window, the add is
        // left to onAttachedToWindow through isPlayingRequired.
        scope.launch {
            delay(300)
            if (isAttachedToWindow) {
                // Hidden first so the fade-in starts from nothing rather than flashing the full
                // view.
                visibility = INVISIBLE
                addView(excoWebView)
                animateViewFadeIn(this@ExCoPlayerView, initialPlayerAnimationDuration)
                LoggerService.debug("width > $width, height > $height")
            } else {
                isPlayingRequired = true
            }
        }

        // Registered before loadOM so the page finds the bridge when it loads.
        bridgeRegistration()

        // When the cached web view was kept through a configuration change it still holds its
        // page, so the HTML is not fetched and loaded again.
        if (!WebViewCache.isWebViewUndergoingConfigChange(playerConfiguration.playerId)) {
            LoggerService.debug("Loading player ID: ${playerConfiguration.playerId} from explicit loadPlayer method call")

            loadOM(baseUrl)
        }

        excoWebView?.webChromeClient = ExCoWebChromeClient()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LoggerService.debug("onAttachedToWindow()")

        // placeExCoWebView and ConstraintSet work with view IDs, so a view without one gets a
        // generated ID.
        if (id == NO_ID) {
            id = ViewCompat.generateViewId()
        }
        (rootView as ViewGroup).addView(miniPlayerContainer)

        // Runs after the container is in the root view, because handleUIContent may move the web
        // view into it.
        handleUiContentWhenPlayingRequired()

        // Each scroll of the view tree calls handleUIContent again.
        viewTreeObserver.addOnScrollChangedListener(scrollChangedListener)
        viewTreeObserver.addOnWindowAttachListener(windowAttachListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LoggerService.debug("onDetachedFromWindow()")

        // Runs before clearViews, while excoWebView still holds the player ID.
        manageWebViewCacheWhenChangingConfigurations()

        viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener)
        viewTreeObserver.removeOnWindowAttachListener(windowAttachListener)
        // The web view is removed from whichever container holds it, so it has no parent when it
        // is added again. addView throws for a child that already has a parent. A view attached
        // again adds it back in onAttachedToWindow, and its scope takes new work.
        clearViews()
        // Makes the next attach add the web view back to this view, since clearViews removed it
        // from every container.
        isPlayingRequired = true
        // Cancels pending delayed adds, the deferred placement and any HTML collection started by
        // loadOM.
        scope.coroutineContext.cancelChildren()
    }

    /**
     * With no web view yet there is nothing to place, and the flag stays as it is.
     */
    private fun handleUiContentWhenPlayingRequired() {
        val nonNullExcoWebView = excoWebView ?: return
        // This is set when the delayed add ran while the view was detached, and on each detach.
        if (isPlayingRequired) {
            addView(nonNullExcoWebView)
            scope.launch {
                // The delay gives the new layout time to settle before visibility is checked.
                delayOnIO(1500)
                handleUIContent()
                isPlayingRequired = false
            }
        }
    }

    /**
     * With no activity in the context chain or no web view, the cache is left unchanged.
     */
    private fun manageWebViewCacheWhenChangingConfigurations() {
        val activity = getActivity() ?: return
        val playerId = excoWebView?.playerId ?: return

        // On a rotation or other configuration change the same player is expected back, so its
        // cached web view is marked instead of dropped.
        if (activity.isChangingConfigurations) {
            WebViewCache.markWebViewUndergoingConfigChange(playerId)
            LoggerService.debug("Activity is changing configuration: ${activity.isChangingConfigurations}")
        } else {
            WebViewCache.removeWebViewFromCache(playerId)
        }
    }

    /**
     * Removes the web view from both possible parents, since only one holds it at a time and
     * removeView ignores a view that is not a child.
     */
    private fun clearViews() {
        removeView(excoWebView)
        miniPlayerContainer.removeView(excoWebView)

        val rootView = rootView as ViewGroup
        // Also reached from the window detach listener, so the container may already be gone from
        // the root view.
        rootView.removeView(miniPlayerContainer)
    }

    /**
     * Each HTML string emitted by AdLoader.setupAdHtml for this URL is loaded on the main thread,
     * with url as the base so relative references in the page resolve against it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadOM(url: String) {
        excoWebView?.settings?.javaScriptEnabled = true
        LoggerService.debug("URL:$url")
        // Collection runs on the IO dispatcher as a child of scope, so a detach cancels it.
        scope.launch(Dispatchers.IO) {
            AdLoader.setupAdHtml(url, context).collect { html ->
                withContext(Dispatchers.Main) {
                    excoWebView?.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null)
                }
            }
        }
    }

    /**
     * Builds the player from XML attributes the same way loadPlayer does, but composes the URL
     * from the individual attribute values.
     */
    private fun handleAttributes(
        attributeSet: AttributeSet?,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0,
    ) {
        // A view created in code has no attribute set, so nothing is read and the player waits for
        // loadPlayer.
        if (attributeSet == null) return

        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.ExCoPlayerView, defStyleAttr, defStyleRes)

        try {
            var playerId: String? = null
            typedArray.getString(R.styleable.ExCoPlayerView_playerId)?.let {
                LoggerService.debug("Loading player ID: $it from xml attribute")
                playerId = it
            }

            val appCategory: String? = typedArray.getResourceId(R.styleable.ExCoPlayerView_appCategory, 0).let {
                LoggerService.debug("Loading appCategory: $it from xml attribute")

                if (it != 0) {
                    // Joins the string array with commas, e.g. Sport and Food become "Sport,Food";
                    // an empty array gives null.
                    resources.getStringArray(it).reduceOrNull { acc, s -> "$acc,$s" }
                } else null
            }

            val appStoreId: Int? = typedArray.getString(R.styleable.ExCoPlayerView_appStoreId)?.let {
                LoggerService.debug("Loading appStoreId: $it from xml attribute")
                // toInt throws NumberFormatException for text that is not an integer, and the
                // finally block still recycles the typed array.
                it.toInt()
            }

            val appStoreUrl: String? = typedArray.getString(R.styleable.ExCoPlayerView_appStoreUrl)?.let {
                LoggerService.debug("Loading appStoreUrl: $it from xml attribute")
                it
            }

            // A missing appVersion or deviceId reads as 0 and is still passed on as "0".
            val appVersion: Int = typedArray.getInt(R.styleable.ExCoPlayerView_appVersion, 0).also {
                LoggerService.debug("Loading appVersion: $it from xml attribute")
            }

            val deviceId: Int = typedArray.getInt(R.styleable.ExCoPlayerView_deviceId, 0).also {
                LoggerService.debug("Loading deviceId: $it from xml attribute")
            }

            val ifa = typedArray.getString(R.styleable.ExCoPlayerView_ifa)?.let {
                LoggerService.debug("Loading ifa: $it from xml attribute")
                it
            }

            // playerId is a local var captured by a lambda, so smart casts do not apply and !! is
            // used after this null check.
            if (excoWebView == null && playerId != null) {
                excoWebView = getWebView(playerId = playerId!!)
                val applicationName = getApplicationName()
                val packageName = context.packageName
                val baseUrl = UrlComposer.getPlayerUrl(
                    playerId = playerId!!,
                    appName = applicationName,
                    bundleName = packageName,
                    appCategory = appCategory,
                    appStoreId = appStoreId?.toString(),
                    appStoreUrl = appStoreUrl,
                    appVersion = appVersion.toString(),
                    deviceId = deviceId.toString(),
                    ifa = ifa
                )

                Log.i("BaseUrl", baseUrl)
                scope.launch {
                    // Same deferred add as in loadPlayer, after 250 ms instead of 300.
                    delay(250)
                    if (isAttachedToWindow) {
                        visibility = INVISIBLE
                        addView(excoWebView)
                        animateViewFadeIn(this@ExCoPlayerView, initialPlayerAnimationDuration)
                        LoggerService.debug("width > $width, height > $height")
                    } else {
                        isPlayingRequired = true
                    }
                }

                bridgeRegistration()

                if (!WebViewCache.isWebViewUndergoingConfigChange(playerId!!)) {
                    LoggerService.debug("Loading player ID: $playerId from explicit loadPlayer method call")
                    loadOM(baseUrl)
                }

                excoWebView?.webChromeClient = ExCoWebChromeClient()
            }
        } finally {
            // The typed array is recycled on every path, including when parsing throws.
            typedArray.recycle()
        }
    }

    /**
     * Decides on each scroll whether the web view belongs in this view or in the mini player.
     */
    private fun getScrollChangedListener() =
        ViewTreeObserver.OnScrollChangedListener {
            handleUIContent()
        }

    /**
     * A window's teardown detaches the root view's children in a loop, which removing the mini
     * player container from the root view would break, so the views are cleared before it.
     */
    private fun getWindowAttachListener() =
        object : ViewTreeObserver.OnWindowAttachListener {
            override fun onWindowAttached() {}

            override fun onWindowDetached() = clearViews()
        }

    /**
     * Does nothing without an activity or a web view; otherwise puts the web view in this view
     * when any part of this view is on screen, else in the mini player.
     */
    private fun handleUIContent() {
        val activity = getActivity() ?: return
        val nonNullExcoWebView = excoWebView ?: return
        val windowManager = activity.windowManager

        // Get the dimensions of the screen
        val screenBounds = getScreenBounds(windowManager)

        // Check whether any part of the player view is visible on screen
        // The bounds are only used as output. getGlobalVisibleRect overwrites them and returns true
        // when any part of this view is on screen.
        val isLargePlayerVisible = getGlobalVisibleRect(screenBounds)

        if (isLargePlayerVisible) {
            Log.i("trySetExcoWebViewIntoLargeContainer", "trySetExcoWebViewIntoLargeContainer")
            // Player is visible, move the web view back into it
            trySetExcoWebViewIntoLargeContainer(nonNullExcoWebView)
        } else {
            Log.i("trySetExcoWebViewIntoLargeContainer", "trySetExcoWebViewIntoMiniContainer")
            // Any exception from the move into the mini player is discarded, so a scroll event
            // never throws from here.
            try {
                trySetExcoWebViewIntoMiniContainer(nonNullExcoWebView)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Returns the cached web view for this ID, or creates one, tags it with the ID and caches it.
     */
    private fun getWebView(playerId: String): ExCoWebView {
        val webViewFromCache = WebViewCache.getWebViewFromCache(playerId)
        return if (webViewFromCache == null) {
            val newWebView =
                ExCoWebView(context).apply {
                    layoutParams =
                        LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT,
                        ).apply {
                            // Zero margins so no gap appears around the player in this frame
                            // layout.
                            setMargins(0, 0, 0, 0)
                        }
                    this.playerId = playerId
                }

            WebViewCache.addWebViewToCache(playerId, newWebView)
            newWebView
        } else {
            webViewFromCache
        }
    }

    /**
     * API 30 and later read the current window metrics; older versions read the default display's
     * pixel size.
     */
    private fun getScreenBounds(windowManager: WindowManager) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowManager.currentWindowMetrics.bounds
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            Rect(
                0,
                0,
                displayMetrics.widthPixels,
                displayMetrics.heightPixels,
            )
        }

    private fun trySetExcoWebViewIntoLargeContainer(excoWebView: ExCoWebView) {
        // indexOfChild returns -1 when the web view is not a child of this view, and then it is
        // moved; otherwise nothing changes.
        val existInLargePlayer = indexOfChild(excoWebView) != -1
        if (!existInLargePlayer) {
            // Hidden during the move so it only shows again through the fade-in.
            excoWebView.visibility = INVISIBLE
            miniPlayerContainer.removeView(excoWebView)

            // Switch the webView to the large player
            excoWebView.layoutParams =
                excoWebView.layoutParams.apply {
                    width = LayoutParams.MATCH_PARENT
                    height = LayoutParams.WRAP_CONTENT
                }
            addView(excoWebView)

            // Asks for a new layout and redraw so the new size takes effect.
            requestLayout()
            invalidate()

            animateViewFadeIn(excoWebView)
        }
    }

    /**
     * Moves the web view into the corner container unless it is already there, so repeated scroll
     * events cause only one move.
     */
    private fun trySetExcoWebViewIntoMiniContainer(excoWebView: ExCoWebView) {
        val existInMiniPlayer =
            miniPlayerContainer.indexOfChild(excoWebView) != -1

        if (!existInMiniPlayer) {
            val playerWidth = (parent as View).width

            // Keep the player's height while the webView moves to the mini player
            layoutParams =
                layoutParams.apply {
                    width = LayoutParams.MATCH_PARENT
                    // Fixes this view's height at the 16:9 height for the parent's width, so
                    // content around it keeps its place after the web view leaves; a 1080 px wide
                    // parent gives 1080 / 1.777... = 607 px.
                    height = (playerWidth / playerAspectRatio).toInt()
                }

            excoWebView.visibility = INVISIBLE

            // Removed from this view first, since a view can have only one parent.
            removeView(excoWebView)
            miniPlayerContainer.addView(excoWebView)
            // Constraints are set after the add, so the web view is already a child of the
            // container.
            placeExCoWebView(miniPlayerContainer, excoWebView)

            // At density 2.0 this gives 200 * 2 + 0.5 = 400 px by 112 * 2 + 0.5 = 224 px.
            excoWebView.layoutParams =
                excoWebView.layoutParams.apply {
                    width = dpToPx(miniPlayerWidthDp)
                    height = dpToPx(miniPlayerHeightDp)
                }

            // Request a layout pass on the container
            miniPlayerContainer.requestLayout()
            miniPlayerContainer.invalidate()

            animateViewFadeIn(excoWebView)
        }
    }

    /**
     * Animates alpha from 0 to 1 over the given ms; callers hide the view first.
     */
    private fun animateViewFadeIn(
        view: View,
        duration: Long = 600,
    ) {
        val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        // Made visible before the animation starts so each frame of the fade is drawn.
        view.visibility = VISIBLE
        fadeIn.duration = duration // Adjust the duration as needed
        fadeIn.start()
    }

    /**
     * Walks the chain of wrapped contexts down to the first Activity; returns null if a context
     * that is not a ContextWrapper is reached first.
     */
    private fun getActivity(): Activity? {
        var context: Context? = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    private fun getApplicationName(): String {
        val packageName = context.packageName
        val packageManager = context.packageManager

        return try {
            // API 33 and later take flags as an ApplicationInfoFlags object; older versions take a
            // plain int.
            val appInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.ApplicationInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getApplicationInfo(
                    packageName,
                    0
                )
            }

            packageManager.getApplicationLabel(appInfo).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // If the package is not found, "Unknown" goes into the player URL as the app name.
            LoggerService.error(e)
            "Unknown"
        }
    }

    /**
     * Anchors the web view to the bottom and end of the container, inset by the container's
     * padding, so the mini player sits in the bottom corner.
     */
    private fun placeExCoWebView(
        container: ConstraintLayout,
        webView: ExCoWebView,
    ) {
        val constraintSet = ConstraintSet()

        // setPaddingRelative puts the end padding on the right in left-to-right layouts and on the
        // left in right-to-left ones.
        val (screenEndPadding, screenBottomPadding) = getPaddingForMiniPlayer()

        // Apply the RTL or LTR padding dynamically
        container.setPaddingRelative(
            0,
            0,
            screenEndPadding,
            screenBottomPadding,
        )

        // Clone the current constraints
        constraintSet.clone(container)

        // End to End of the container
        constraintSet.connect(
            webView.id,
            ConstraintSet.END,
            container.id,
            ConstraintSet.END,
        )

        // Bottom to bottom of container
        constraintSet.connect(
            webView.id,
            ConstraintSet.BOTTOM,
            container.id,
            ConstraintSet.BOTTOM,
        )

        // Apply the new constraints
        constraintSet.applyTo(container)
    }

    /**
     * Retrieves the padding for the mini player based on the device orientation and the navigation bar height.
     *
     * In portrait mode the navigation bar height is added to the bottom padding, in landscape mode to the end padding.
     *
     * @return A Pair containing the end and bottom padding values, in that order.
     */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private fun getPaddingForMiniPlayer(): Pair<Int, Int> {
        val resources = context.resources

        // Check if navigation bar is present
        val navigationBarHeightId =
            resources.getIdentifier(
                "navigation_bar_height",
                "dimen",
                "android",
            )
        // getIdentifier returns 0 when the system has no such dimension resource.
        val hasNavigationBar = navigationBarHeightId > 0

        // Get navigation bar height if present
        val navigationBarHeight =
            if (hasNavigationBar) {
                resources.getDimensionPixelSize(navigationBarHeightId)
            } else {
                0
            }

        // Check device orientation
        val orientation = resources.configuration.orientation

        // With a 126 px navigation bar, portrait gives end 70 and bottom 226; landscape gives end
        // 196 and bottom 100.
        return if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode
            screenEndPaddingPx to (screenBottomPaddingPx + navigationBarHeight)
        } else {
            // Landscape mode

            (screenEndPaddingPx + navigationBarHeight) to screenBottomPaddingPx
        }
    }

    /**
     * Converts a dp (density-independent pixel) value to pixels.
     *
     * @param dp The dp value to be converted.
     * @return The equivalent value in pixels.
     */
    private fun dpToPx(dp: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 112 dp at density 2.625
        // gives 294.5, which becomes 294.
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Each page event goes first to publicListener and then to the current ad session controller;
     * a null receiver skips it, and events with empty callbacks reach neither.
     */
    private fun bridgeRegistration() {
        // Register JavaScript interface
        val jsBridge =
            JsBridge(
                playerInit = {
                    publicListener?.playerInit()
                    adSessionController?.playerInit()
                },
                playerPlaying = {
                    publicListener?.playerPlaying()
                    adSessionController?.playerPlaying()
                },
                adInit = {
                    publicListener?.adInit()
                    adSessionController?.adInit()
                },
                adStarted = {
                    publicListener?.adStarted()

                    scope.launch {
                        // Created in a later main-thread dispatch, so events handled before it
                        // runs still reach the previous controller, or none.
                        adSessionController =
                            excoWebView?.let { AdSessionController(context, it, CUSTOM_REFERENCE_DATA) }
                    }
                },
                adImpression = { urlArray ->
                    publicListener?.adImpression(urlArray)
                    adSessionController?.adImpression(urlArray)
                },
                playerLoad = {
                    publicListener?.playerLoad()
                    adSessionController?.playerLoad()
                },
                playerUnmuted = {
                    publicListener?.playerUnmuted()
                    adSessionController?.playerUnmuted()
                },
                adCompleted = {
                    publicListener?.adCompleted()
                    adSessionController?.adCompleted()
                    adSessionController = null
                },
                adSkipped = {
                    publicListener?.adSkipped()
                    adSessionController?.adSkipped()
                    adSessionController = null
                },
                playerMuted = {
                    publicListener?.playerMuted()
                    adSessionController?.playerMuted()
                },
                playerPaused = {
                    publicListener?.playerPaused()
                    adSessionController?.playerPaused()
                },
                unknownEvent = { eventName ->
                    publicListener?.unknownEvent(eventName)
                    adSessionController?.unknownEvent(eventName)
                },
                adClicked = {
                    publicListener?.adClicked()
                    adSessionController?.adClicked()
                },
                adFirstQuartile = {
                    publicListener?.adFirstQuartile()
                    adSessionController?.adFirstQuartile()
                },
                adMidpoint = {
                    publicListener?.adMidpoint()
                    adSessionController?.adMidpoint()
                },
                adThirdQuartile = {
                    publicListener?.adThirdQuartile()
                    adSessionController?.adThirdQuartile()
                },
                playerClosed = {
                    publicListener?.playerClosed()
                    adSessionController?.playerClosed()
                },
                playerClickedCTA = {},
                playerEnterFullScreen = {},
                playerExitFullScreen = {},
            )
        // Page scripts reach the bridge under the global name "androidBridge", through the web
        // view, which hands their events to this view's bridge. The name takes effect for pages
        // loaded after this call.
        excoWebView?.jsBridge = jsBridge
        excoWebView?.let { it.addJavascriptInterface(it, "androidBridge") }
    }
}
