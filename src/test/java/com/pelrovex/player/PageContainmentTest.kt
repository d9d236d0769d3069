/*
 * Checks that a page inside ExCoWebView cannot take over the app. Its web view client claims link
 * navigations. ExCoWebChromeClient answers JavaScript alert and confirm positively without a
 * dialog and logs them, logs console lines, and keeps custom views out of the hierarchy. No page
 * is loaded; each callback is called directly with hand-made arguments.
 */
package com.pelrovex.player

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import com.pelrovex.player.views.ExCoWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PageContainmentTest {
    /**
     * A plain Activity is enough as the Context for the web views.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun `links don't navigate the web view`() {
        val webView = ExCoWebView(activity)
        // WebResourceRequest is an interface, so a dynamic proxy implements it. getUrl returns a
        // foreign address and every other method returns false.
        val link = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "getUrl") Uri.parse("https://elsewhere.example/") else false
        } as WebResourceRequest

        // A true return means the client handled the URL itself, so the WebView does not load it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link))
    }

    @Test
    fun `alerts and confirm dialogs are confirmed and logged without a dialog, console lines are logged, custom views are not shown`() {
        val chromeClient = ExCoWebChromeClient()
        var confirmed = false
        // The lambda is the JsResult's ResultReceiver. confirm() makes result true and cancel()
        // makes it false.
        val alert = JsResult { confirmed = it.result }

        // A true return tells the WebView that the alert was handled, so it shows no dialog of its
        // own.
        assertTrue(chromeClient.onJsAlert(ExCoWebView(activity), null, "hello", alert))
        assertTrue(confirmed)
        assertEquals(listOf("hello"), ShadowLog.getLogsForTag("ExCoWebChromeClient").map { it.msg })

        var answer: Boolean? = null
        // answer starts as null so that an unanswered confirm can be told apart from a cancelled
        // one.
        assertTrue(chromeClient.onJsConfirm(ExCoWebView(activity), null, "sure?", JsResult { answer = it.result }))
        assertEquals(true, answer)

        chromeClient.onConsoleMessage(ConsoleMessage("line", "page.js", 7, ConsoleMessage.MessageLevel.LOG))
        // The expected line fixes the log format: the message, then the line number, then the
        // source.
        assertEquals(listOf("line -- line 7 -- source:page.js"), ShadowLog.getLogsForTag("onConsoleMessage").map { it.msg })

        val customView = View(activity)
        var hidden = false
        // The lambda is the CustomViewCallback. It must not be called, and the view must stay
        // unattached.
        chromeClient.onShowCustomView(customView) { hidden = true }
        assertNull(customView.parent)
        assertEquals(false, hidden)
    }
}
