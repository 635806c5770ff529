/*
 * Serializable group of cards with a key and a title.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/**
 * Items default to empty, so decoded input without items still yields a group.
 */
@Serializable
data class ListGroup(
    val key: String,
    val title: String,
    val items: List<Card> = emptyList(),
)
