package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/**
 * A reference to a quoted chat message: [id] of the quoted message, [name] of its author and a
 * short [text] quote.
 */
@Serializable
data class ChatReply(
    val id: Long = 0L,
    val name: String = "",
    val text: String = "",
)
