/*
 * Serializable wrapper holding one NotifPrefs, which decodes to a default NotifPrefs() when the
 * prefs field is missing.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class PrefsAnswer(
    val prefs: NotifPrefs = NotifPrefs(),
)
