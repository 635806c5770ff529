package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/**
 * The next episode to air.
 */
@Serializable
data class NextEpisode(
    val n: Int,
    val at: Long,
)
