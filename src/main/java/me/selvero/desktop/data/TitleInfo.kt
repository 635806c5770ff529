/*
 * Holds one title's full details as decoded by kotlinx.serialization, where @SerialName maps the
 * snake_case keys, and reduces them to a Card for listings.
 */
package me.selvero.desktop.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and title are required; any other missing key decodes to an empty string, empty list or
 * zero.
 */
@Serializable
data class TitleInfo(
    val id: Int, val title: String,
    val original: String = "", val japanese: String = "",
    val poster: String = "", val backdrop: String = "",
    val description: String = "",
    val screenshots: List<String> = emptyList(),
    val genres: List<String> = emptyList(), val studios: List<String> = emptyList(),
    val kind: String = "", @SerialName("kind_label") val kindLabel: String = "",
    val status: String = "", @SerialName("status_label") val statusLabel: String = "",
    val year: Int = 0, val score: Double = 0.0,
    val episodes: Int = 0, @SerialName("episodes_on_site") val episodesOnSite: Int = 0,
    val age: String = "", val duration: Int = 0,
    @SerialName("next_episode_at") val nextEpisodeAt: Long = 0L,
    val url: String = "",
) {
    /**
     * Passes only the first genre, or an empty string when genres is empty; screenshots, studios,
     * description, age, duration, nextEpisodeAt, url and japanese are not passed.
     */
    fun toCard() = Card(
        id = id, title = title, original = original, poster = poster,
        genre = genres.firstOrNull().orEmpty(), kind = kind, kindLabel = kindLabel,
        status = status, year = year, score = score,
        episodes = episodes, episodesOnSite = episodesOnSite,
        backdrop = backdrop,
    )
}
