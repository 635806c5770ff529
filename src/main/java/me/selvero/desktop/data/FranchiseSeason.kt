/*
 * Serializable season record: when decoded data omits year or onSite, they default to 0 and false,
 * and onSite travels under the key on_site.
 */
package me.selvero.desktop.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FranchiseSeason(
    val id: Int,
    val n: Int,
    val title: String,
    val year: Int = 0,
    @SerialName("on_site") val onSite: Boolean = false,
)
