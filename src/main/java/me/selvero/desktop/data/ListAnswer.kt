/*
 * Serializable holder of id, state and score; absent fields decode as zero or null.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class ListAnswer(
    val id: Int = 0,
    val state: String? = null,
    val score: Int = 0,
)
