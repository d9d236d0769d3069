/*
 * Logs the start and finish of each page load through LoggerService after calling the base
 * WebViewClient, and overrides URL loading for the WebView.
 */
package com.pelrovex.player

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelrovex.player.logger.LoggerService

class ExCoWebViewClient: WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        LoggerService.debug("onPageStarted")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        LoggerService.debug("onPageFinished")
    }

    // Blocks all navigation away from the loaded page
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning true makes the WebView drop the request without loading it, so link clicks and
        // script redirects have no effect.
        return true
    }
}
