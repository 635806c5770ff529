/*
 * Serializable chat message list plus deleted Longs and here; each field defaults to empty or
 * zero.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatList(
    val items: List<ChatMsg> = emptyList(),
    val deleted: List<Long> = emptyList(),
    val here: Int = 0
)
