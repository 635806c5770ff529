/*
 * Serializable home payload whose lists default to empty when fields are absent.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class Home(
    val hero: List<Card> = emptyList(),
    val latest: List<Card> = emptyList(),
    val sections: List<Section> = emptyList(),
)
