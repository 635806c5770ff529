/*
 * Serializable record of two optional number lists, a length and a flag, all defaulted.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class SkipTimes(
    val op: List<Double>? = null,
    val ed: List<Double>? = null,
    val len: Double = 0.0,
    val exact: Boolean = false
)
