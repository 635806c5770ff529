package me.selvero.desktop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowState
import me.selvero.desktop.player.Player

/**
 * Window + chrome state shared across the app: a fullscreen toggle that also
 * updates the player, and a solidity level for the window (defaults to 1f).
 * `window` must be set before [toggleFullscreen] is used.
 */
object Chrome {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var window: WindowState
    var fullscreen by mutableStateOf(false)
    var solid by mutableStateOf(1f)

    fun toggleFullscreen() {
        // Flip the flag first so the placement and the player both get the new value and stay in
        // step.
        fullscreen = !fullscreen
        window.placement = if (fullscreen) WindowPlacement.Fullscreen else WindowPlacement.Floating
        Player.setFullscreen(fullscreen)
    }
}
