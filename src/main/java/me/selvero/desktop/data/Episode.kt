package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/** An episode reference. */
@Serializable
data class Episode(val n: Int, val link: String, val shot: String = "", val title: String = "")
