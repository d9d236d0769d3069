/*
 * Creates an OMID HTML ad session for a WebView. It activates the SDK when a context is given,
 * builds the configuration, partner and HTML context, then registers the WebView as the ad view
 * before returning the session.
 */
package com.pelrovex.player.omUtils

import android.content.Context
import android.webkit.WebView

import com.iab.omid.library.exco.Omid
import com.iab.omid.library.exco.adsession.AdSession
import com.iab.omid.library.exco.adsession.AdSessionConfiguration
import com.iab.omid.library.exco.adsession.AdSessionContext
import com.iab.omid.library.exco.adsession.CreativeType
import com.iab.omid.library.exco.adsession.ImpressionType
import com.iab.omid.library.exco.adsession.Owner
import com.iab.omid.library.exco.adsession.Partner

object AdSessionUtil {
    fun getHtmlAdSession(
        context: Context?,
        webView: WebView?,
        customReferenceData: String?,
        creativeType: CreativeType,
        partnerName: String,
        versionCode: String,
    ): AdSession {
        context?.let { ensureOmidActivated(it) }
        // The arguments are the creative type, begin-to-render impressions, a native impression
        // owner, a native media events owner, and false for isolating verification scripts.
        val adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
            creativeType,
            ImpressionType.BEGIN_TO_RENDER,
            Owner.NATIVE,
            Owner.NATIVE,
            false,
        )
        val partner: Partner = Partner.createPartner(partnerName, versionCode)
        val adSessionContext: AdSessionContext =
            AdSessionContext.createHtmlAdSessionContext(partner, webView, null, customReferenceData)
        val adSession: AdSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext)
        adSession.registerAdView(webView)
        return adSession
    }

    private fun ensureOmidActivated(context: Context) {
        Omid.activate(context.applicationContext)
    }
}
