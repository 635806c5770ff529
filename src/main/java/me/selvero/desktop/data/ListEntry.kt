/*
 * Serializable status with score; status has no default, so input must supply it.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class ListEntry(
    val status: String,
    val score: Int = 0,
)
