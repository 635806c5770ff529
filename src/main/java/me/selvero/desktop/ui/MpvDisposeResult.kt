/*
 * Runs when a Compose disposable effect ends: it detaches the player, then leaves fullscreen only
 * if fullscreen is on.
 */
package me.selvero.desktop.ui

import androidx.compose.runtime.DisposableEffectResult
import me.selvero.desktop.Chrome
import me.selvero.desktop.player.Player

internal class MpvDisposeResult : DisposableEffectResult {
    override fun dispose() {
        Player.detach()
        if (Chrome.fullscreen) Chrome.toggleFullscreen()
    }
}
