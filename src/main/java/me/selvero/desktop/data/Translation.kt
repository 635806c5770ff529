/*
 * Describes one translation record that kotlinx.serialization decodes, including its seasons.
 */
package me.selvero.desktop.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field except id and name has a default, so input missing those keys still decodes.
 */
@Serializable
data class Translation(
    val id: Int,
    val name: String,
    val type: String = "",
    val quality: String = "",
    val kind: String = "",
    val link: String = "",
    @SerialName("last_season") val lastSeason: Int = 0,
    @SerialName("last_episode") val lastEpisode: Int = 0,
    val seasons: List<TrSeason> = emptyList(),
)
