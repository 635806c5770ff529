package me.selvero.desktop.ui

import me.selvero.desktop.player.Player

/**
 * Attaches mpv to the native window handle of its surface.
 */
internal class PlayerAttach(private val wid: Long) {
    /**
     * Suspending, so it can only be called from a coroutine or another suspend function.
     */
    suspend fun run() {
        Player.attach(wid)
    }
}
