/*
 * Keeps a process-wide map from string keys to cached ExCoWebView instances, each wrapped in an
 * entry with a configuration-change flag.
 */
package com.pelrovex.player.cache

import com.pelrovex.player.views.ExCoWebView

internal object WebViewCache {
    private val cache: MutableMap<String, WebViewCacheEntry> = mutableMapOf()

    fun addWebViewToCache(key: String, webView: ExCoWebView) {
        // The first view stored under a key wins; later adds for that key are ignored.
        if (cache.containsKey(key)) {
            return
        }
        cache[key] = WebViewCacheEntry(cachedView = webView)
    }

    fun getWebViewFromCache(key: String): ExCoWebView? {
        return cache[key]?.cachedView
    }

    fun removeWebViewFromCache(key: String) {
        cache.remove(key)
    }

    fun markWebViewUndergoingConfigChange(key: String) {
        // Unknown keys do nothing here and report false below; only removal clears the flag.
        val entry = cache[key] ?: return
        entry.isConfigurationChangeInProgress = true
    }

    fun isWebViewUndergoingConfigChange(key: String): Boolean {
        val entry = cache[key] ?: return false
        return entry.isConfigurationChangeInProgress
    }

}
