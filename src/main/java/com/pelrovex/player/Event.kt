/*
 * Pairs an EventType with AdMetadata; the private type and noninteraction fields still count
 * toward equality.
 */
package com.pelrovex.player

data class Event (
  private val type: String,
  val name: EventType,
  val metadata: AdMetadata,
  private val noninteraction: Boolean
)
