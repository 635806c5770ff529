package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding; only user must be present.
 */
@Serializable
data class Me(
    val user: User,
    val streak: Streak? = null,
    val lists: List<ListGroup> = emptyList(),
    val history: List<Card> = emptyList(),
    val activity: Activity? = null,
) {
    /** The single list status an anime sits in, or null if untracked. */
    fun statusOf(id: Int): String? =
        lists.firstOrNull { g -> g.items.any { it.id == id } }?.key
}
