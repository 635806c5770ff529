/*
 * Serializable record with a single Int id, which has no default, so decoding fails if id is
 * absent.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class Resolved(
    val id: Int,
)
