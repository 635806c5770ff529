/*
 * Serializable genre option whose count defaults to 0 when decoded data omits it.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class GenreOpt(val id: Int, val title: String, val count: Int = 0)
