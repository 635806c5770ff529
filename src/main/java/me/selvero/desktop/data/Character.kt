/*
 * Serializable character record; image and main may be omitted, defaulting to empty and false.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class Character(
    val id: Int,
    val name: String,
    val image: String = "",
    val main: Boolean = false
)
