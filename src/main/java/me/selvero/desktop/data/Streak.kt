/*
 * Serializable streak counts plus an optional Tier; absent fields take defaults, and newTier reads
 * the JSON key new_tier.
 */
package me.selvero.desktop.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Streak(
    val n: Int = 0,
    val best: Int = 0,
    val days: Int = 0,
    val tier: Tier? = null,
    val up: Boolean = false,
    @SerialName("new_tier") val newTier: Boolean = false,
)
