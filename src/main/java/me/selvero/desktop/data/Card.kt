/*
 * Models a flat record that kotlinx.serialization converts to and from JSON, where only id and
 * title have to be present.
 */
package me.selvero.desktop.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Card(
    val id: Int,
    val title: String,
    val original: String = "",
    val poster: String = "",
    val genre: String = "",
    val kind: String = "",
    @SerialName("kind_label") val kindLabel: String = "",
    val status: String = "",
    val year: Int = 0,
    val score: Double = 0.0,
    val episodes: Int = 0,
    @SerialName("episodes_on_site") val episodesOnSite: Int = 0,
    val backdrop: String = "",
    val description: String = "",
    val season: Int = 0,
    val episode: Int = 0,
    val voice: String = "",
    val shot: String = "",
    @SerialName("updated_at") val updatedAt: String = "",
    val relation: String = "",
    @SerialName("my_score") val myScore: Int = 0,
    val ep: Int = 0,
    val s: String = "",
    val tr: Int = 0,
    val at: Long = 0,
    val pos: Int = 0,
    val dur: Int = 0,
)
