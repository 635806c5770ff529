/*
 * Serializable notification toggles, ep and reply, both on by default.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class NotifPrefs(
    val ep: Boolean = true,
    val reply: Boolean = true,
)
