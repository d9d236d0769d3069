/*
 * Mutable holder of optional ad timing, skip and URL details; every field defaults to null.
 */
package com.pelrovex.player

data class AdMetadata(
    var duration: Float? = null,
    var time: Float? = null,
    var skippable: Boolean? = null,
    var skipOffset: Float? = null,
    var url: String? = null
)
