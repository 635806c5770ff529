/*
 * Models one schedule entry for kotlinx.serialization, where only id and title are required and
 * the rest take defaults when missing.
 */
package me.selvero.desktop.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The kindLabel field uses the serialized key kind_label.
 */
@Serializable
data class ScheduleItem(
    val id: Int,
    val title: String,
    val poster: String = "",
    val genre: String = "",
    @SerialName("kind_label") val kindLabel: String = "",
    val episodes: Int = 0,
    val ep: Int = 0,
    val at: Long = 0L,
    val ready: Boolean = false,
)
