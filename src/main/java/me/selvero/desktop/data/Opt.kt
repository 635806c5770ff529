package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/** An option key + label. */
@Serializable
data class Opt(val k: String, val label: String)
