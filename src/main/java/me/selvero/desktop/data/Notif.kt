package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/**
 * `Notif`. Notification record.
 *
 * Fields:
 *  - [id] - notification id.
 *  - [kind] - notification kind.
 *  - [read] - whether the notification has been read.
 */
@Serializable
data class Notif(
    val id: Long,
    val kind: String,
    val title: String,
    val body: String = "",
    val url: String = "",
    val image: String = "",
    val at: Long = 0,
    val read: Boolean = false,
)
