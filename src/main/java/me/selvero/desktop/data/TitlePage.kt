/*
 * Holds the data for one title's page as a single serializable record, in which only the title
 * itself is required.
 */
package me.selvero.desktop.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing list fields decode as empty lists and a missing next_episode key decodes as null, so
 * partial payloads still parse.
 */
@Serializable
data class TitlePage(
    val title: TitleInfo,
    val seasons: List<FranchiseSeason> = emptyList(),
    val translations: List<Translation> = emptyList(),
    val related: List<Card> = emptyList(),
    val characters: List<Character> = emptyList(),
    val videos: List<Video> = emptyList(),
    val similar: List<Card> = emptyList(),
    @SerialName("next_episode") val nextEpisode: NextEpisode? = null,
)
