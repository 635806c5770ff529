package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/** The unread notifications count. */
@Serializable
data class Unread(val unread: Int = 0)
