/*
 * Stand-in for the maker's OMID library (com.iab.omid.library.exco), which no registry serves:
 * the ad session and what configures it. A session measures nothing; it keeps, in order, what
 * reached it.
 */
package com.iab.omid.library.exco.adsession

import android.view.View
import android.webkit.WebView
import com.iab.omid.library.exco.Omid
import com.iab.omid.library.exco.adsession.media.VastProperties

enum class CreativeType { VIDEO }

enum class ImpressionType { BEGIN_TO_RENDER }

enum class Owner { NATIVE }

data class Partner(val name: String, val version: String) {
    companion object {
        fun createPartner(name: String, version: String) = Partner(name, version)
    }
}

data class AdSessionConfiguration(
    val creativeType: CreativeType,
    val impressionType: ImpressionType,
    val impressionOwner: Owner,
    val mediaEventsOwner: Owner,
    val isolateVerificationScripts: Boolean
) {
    companion object {
        fun createAdSessionConfiguration(
            creativeType: CreativeType,
            impressionType: ImpressionType,
            impressionOwner: Owner,
            mediaEventsOwner: Owner,
            isolateVerificationScripts: Boolean
        ) = AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner, isolateVerificationScripts)
    }
}

data class AdSessionContext(
    val partner: Partner,
    val webView: WebView?,
    val contentUrl: String?,
    val customReferenceData: String?
) {
    companion object {
        fun createHtmlAdSessionContext(partner: Partner, webView: WebView?, contentUrl: String?, customReferenceData: String?) =
            AdSessionContext(partner, webView, contentUrl, customReferenceData)
    }
}

class AdSession private constructor(val configuration: AdSessionConfiguration, val context: AdSessionContext) {
    /** What reached this session, in order: start, impression, loaded, media events, finish. */
    val events = mutableListOf<String>()
    var adView: View? = null
        private set

    fun registerAdView(view: View?) {
        adView = view
    }

    fun start() {
        events += "start"
    }

    fun finish() {
        events += "finish"
    }

    companion object {
        /** Every session created, newest last. */
        val sessions = mutableListOf<AdSession>()

        fun createAdSession(configuration: AdSessionConfiguration, context: AdSessionContext): AdSession {
            check(Omid.isActive) { "Method called before OM SDK activation" }
            return AdSession(configuration, context).also { sessions += it }
        }
    }
}

class AdEvents private constructor(private val adSession: AdSession) {
    fun impressionOccurred() {
        adSession.events += "impression"
    }

    fun loaded(vastProperties: VastProperties) {
        adSession.events += "loaded $vastProperties"
    }

    companion object {
        /**
         * Only a null session is refused here; OMID also throws when the session already has its
         * AdEvents.
         */
        fun createAdEvents(adSession: AdSession?) = AdEvents(requireNotNull(adSession))
    }
}
