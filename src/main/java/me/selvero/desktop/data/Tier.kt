/*
 * Decoding fails if key, name or emoji is missing; from and next default.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class Tier(
    val key: String,
    val name: String,
    val emoji: String,
    val from: Int = 0,
    val next: NextTier? = null,
)
