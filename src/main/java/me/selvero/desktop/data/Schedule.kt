/*
 * Serializable holder for a list of ScheduleDay entries, which decodes to an empty list when the
 * days field is missing.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class Schedule(
    val days: List<ScheduleDay> = emptyList(),
)
