/*
 * Serializable data holder pairing a key and title with a list of Card items.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class Section(val key: String, val title: String, val items: List<Card>)
