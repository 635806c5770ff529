/*
 * Keeps dark mode as observable state, dark unless Prefs.theme equals "light"; toggle flips and
 * saves it.
 */
package me.selvero.desktop.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import me.selvero.desktop.data.Prefs

object ThemeState {
    var dark by mutableStateOf(Prefs.theme != "light")

    fun toggle() {
        dark = !dark
        Prefs.theme = if (dark) "dark" else "light"
    }
}
