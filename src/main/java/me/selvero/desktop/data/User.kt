/*
 * Models a serializable user record whose JSON key created_at fills createdAt.
 */
package me.selvero.desktop.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name must be present; the other fields fall back to their defaults when absent.
 */
@Serializable
data class User(
    val id: Int,
    val name: String,
    val email: String = "",
    val avatar: String = "",
    val cover: String = "",
    val bio: String = "",
    @SerialName("created_at") val createdAt: Long = 0L,
    val grad: List<String> = emptyList(),
)
