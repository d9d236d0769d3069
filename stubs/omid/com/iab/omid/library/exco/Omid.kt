/*
 * Stand-in for the maker's OMID library (com.iab.omid.library.exco), which no registry serves.
 * It holds only the members that this library calls and measures nothing: each ad session keeps,
 * in order, what reached it, so measurement can be seen.
 */
package com.iab.omid.library.exco

import android.content.Context

object Omid {
    /** Sessions can only be created once the SDK is active. */
    var isActive = false
        private set

    /**
     * This only sets the flag and ignores the context, while OMID's activate also sets up the SDK.
     */
    fun activate(context: Context) {
        isActive = true
    }
}

object ScriptInjector {
    /**
     * Puts the script into the HTML right after the opening head tag, else after the opening html
     * tag, else at the start.
     */
    fun injectScriptContentIntoHtml(scriptContent: String?, html: String): String {
        val script = "<script type=\"text/javascript\">${requireNotNull(scriptContent)}</script>"
        val tag = Regex("<head(\\s[^>]*)?>", RegexOption.IGNORE_CASE).find(html)
            ?: Regex("<html(\\s[^>]*)?>", RegexOption.IGNORE_CASE).find(html)
        val at = tag?.range?.last?.plus(1) ?: 0
        return html.substring(0, at) + script + html.substring(at)
    }
}
