package com.pelrovex.player.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import com.pelrovex.player.ExCoWebViewClient
import com.pelrovex.player.JsBridge

@SuppressLint("SetJavaScriptEnabled")
class ExCoWebView(context: Context) : WebView(context) {
    var playerId: String? = null

    /** The bridge of the player view that holds this web view now. */
    var jsBridge: JsBridge? = null

    init {
        settings.javaScriptEnabled = true
        webViewClient = ExCoWebViewClient()
    }

    /**
     * A page keeps the object it was loaded with, so it reaches the bridge through this method.
     * A player view recreated around this cached web view sets its own bridge without a reload.
     */
    @JavascriptInterface
    fun sendEvent(eventJSON: String) {
        jsBridge?.sendEvent(eventJSON)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A caller-set id is kept. A generated id is assigned only when none exists.
        if (id == NO_ID) {
            id = ViewCompat.generateViewId()
        }
        // This runs on every attach, after super, and resets any size the parent assigned to wrap
        // content.
        updateLayoutParams {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
}
