package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/** The notifications list and the upcoming episodes of listed titles. */
@Serializable
data class NotifList(
    val items: List<Notif> = emptyList(),
    val upcoming: List<ScheduleItem> = emptyList(),
)
