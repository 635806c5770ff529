/*
 * Holds one chat message as a serializable value in which only the id is required.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/**
 * When decoding, any field that is absent takes its default.
 */
@Serializable
data class ChatMsg(
    val id: Long,
    val uid: Int = 0,
    val name: String = "",
    val avatar: String = "",
    val text: String = "",
    val at: Long = 0,
    val reply: ChatReply? = null,
    val own: Boolean = false
)
