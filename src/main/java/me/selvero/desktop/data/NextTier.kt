package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/**
 * `NextTier`.
 *
 * Fields:
 *  - [name] - tier label.
 *  - [emoji] - tier emoji.
 *  - [at] - threshold for the next tier.
 */
@Serializable
data class NextTier(val name: String, val emoji: String, val at: Int)
