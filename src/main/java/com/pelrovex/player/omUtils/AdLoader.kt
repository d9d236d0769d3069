/*
 * Builds ad creative HTML as a Flow that, when collected, downloads the creative, appends the JS
 * bridge, injects the OMID script, appends the verification script and emits the result once.
 */
package com.pelrovex.player.omUtils

import android.content.Context

import com.pelrovex.player.downloadUrlToString
import com.iab.omid.library.exco.ScriptInjector

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object AdLoader {

    suspend fun setupAdHtml(creativeUrl: String, context: Context): Flow<String> = flow {
        val adHtml = downloadUrlToString(creativeUrl)
        val adHtmlWithJsBridge = injectJsBridgeScript(context = context, adHtml = adHtml)
        val adHtmlWithScript = injectOMSDKJavascript(adHtmlWithJsBridge)
        val finalHtml = insertVerificationScript(adHtmlWithScript)
        emit(finalHtml)
    }

    private suspend fun injectOMSDKJavascript(adHtml: String): String {
        val omidScript = OmidJsLoader.getOmidScript()
        // ScriptInjector places the OMID script inside the HTML, while the bridge and verification
        // scripts are appended to the end of the string.
        return ScriptInjector.injectScriptContentIntoHtml(omidScript, adHtml)
    }

    private fun injectJsBridgeScript(context: Context, adHtml: String): String {
        val jsBridge = OmidJsLoader.getJsBridge(context)
        return adHtml + jsBridge
    }

    private suspend fun insertVerificationScript(adHtml: String): String {
        val verificationScript = OmidJsLoader.getVerificationScript()
        return adHtml + verificationScript
    }
}
