package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/** Aggregated watching activity. */
@Serializable
data class Activity(
    val days: Map<String, Int> = emptyMap(),
    val eps: Int = 0,
    val lists: Int = 0,
    val active: Int = 0,
    val best: Int = 0,
    val from: String = "",
    val to: String = "",
)
