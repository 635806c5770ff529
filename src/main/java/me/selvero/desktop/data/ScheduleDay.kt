package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/** A single day's schedule. */
@Serializable
data class ScheduleDay(
    val label: String,
    val date: String = "",
    val items: List<ScheduleItem> = emptyList(),
)
