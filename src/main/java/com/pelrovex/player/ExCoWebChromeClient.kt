/*
 * Sends JavaScript alerts, confirms and console messages from a WebView to the Android log instead
 * of showing any UI. Alerts and confirms are confirmed at once, so the page's script carries on as
 * if OK had been pressed. Any error raised while logging is caught and logged in turn.
 */
package com.pelrovex.player

import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

class ExCoWebChromeClient: WebChromeClient() {

    private val TAG = "ExCoWebChromeClient"

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        try {
            if (message != null) {
                Log.i(TAG, message)
            }
            result?.confirm()
        } catch (throwable: Throwable) {
            val message = throwable.message
            if (message != null) {
                Log.e(TAG, message)
            }
        }
        // Returning true tells the WebView that the dialog was handled here, so no dialog is
        // drawn.
        return true
    }

    override fun onConsoleMessage(cm: ConsoleMessage?): Boolean {
        try {
            Log.i("onConsoleMessage", "${cm?.message()} -- line ${cm?.lineNumber()} -- source:${cm?.sourceId()}")
        } catch (throwable: Throwable) {
            Log.e(TAG, throwable.message ?: "null")
        }
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        try {
            Log.i(TAG, "JsConfirm")
            result?.confirm()
        } catch (throwable: Throwable) {
            val message = throwable.message
            if (message != null) {
                Log.e(TAG, message)
            }
        }
        return true
    }

    /**
     * The body is empty, so the custom view is never attached and callback is never invoked.
     */
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
    }

    override fun onHideCustomView() {
    }

}
