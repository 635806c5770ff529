/*
 * Holds a title's sign-in flag and optional list entry and history card; any missing field decodes
 * as false or null.
 */
package me.selvero.desktop.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TitleState(
    @SerialName("signed_in") val signedIn: Boolean = false,
    val list: ListEntry? = null,
    val history: Card? = null,
)
