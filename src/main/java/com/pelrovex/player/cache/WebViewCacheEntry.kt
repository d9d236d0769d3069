/*
 * Pairs a cached web view with a mutable configuration-change flag, initially false.
 */
package com.pelrovex.player.cache

import com.pelrovex.player.views.ExCoWebView

internal data class WebViewCacheEntry (
    val cachedView: ExCoWebView,
    var isConfigurationChangeInProgress: Boolean = false
)
