package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/** A persistent cookie as kept in cookies.json. */
@Serializable
data class StoredCookie(
    val name: String,
    val value: String,
    val domain: String,
    val path: String,
    val expires: Long,
    val secure: Boolean,
    val http: Boolean,
    val host: Boolean,
)
