package com.pelrovex.player.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import com.pelrovex.player.ExCoWebViewClient

@SuppressLint("SetJavaScriptEnabled")
class ExCoWebView(context: Context) : WebView(context) {
    var playerId: String? = null

    init {
        settings.javaScriptEnabled = true
        webViewClient = ExCoWebViewClient()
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
