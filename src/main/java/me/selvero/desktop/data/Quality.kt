package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/** One stream of the video host: its height and the file url. */
@Serializable
data class Quality(val height: Int, val url: String)
