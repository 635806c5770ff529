package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/**
 * A single video entry. Only `title` is required; the other fields default to "".
 */
@Serializable
data class Video(
    val title: String,
    val kind: String = "",
    val image: String = "",
    val url: String = "",
)
