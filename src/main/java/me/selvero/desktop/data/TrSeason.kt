/*
 * A season label with its episodes; neither field has a default, so both must be present to
 * decode.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class TrSeason(val season: String, val episodes: List<Episode>)
