/*
 * Serializable import result counts; any absent count field decodes as zero.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class ImportAnswer(
    val nick: String = "",
    val total: Int = 0,
    val added: Int = 0,
    val updated: Int = 0,
    val same: Int = 0,
    val missing: Int = 0,
)
