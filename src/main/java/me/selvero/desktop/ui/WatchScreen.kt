/*
 * Runs the playback screen. WatchScreen hosts a heavyweight AWT canvas through SwingPanel. Once
 * the canvas has a native window, its id is handed to PlayerAttach on AppScope; when the canvas is
 * removed, the player detaches before the window goes. While the canvas exists, its mouse events
 * and every key press are forwarded to Player. The composable also gives Player its back and
 * fullscreen callbacks and may enter fullscreen on open, and a player error replaces the canvas
 * with a message and a back pill.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sun.jna.Native
import java.awt.Canvas
import java.awt.Graphics
import java.awt.KeyEventDispatcher
import java.awt.KeyboardFocusManager
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent
import kotlinx.coroutines.launch
import me.selvero.desktop.Chrome
import me.selvero.desktop.Nav
import me.selvero.desktop.data.AppScope
import me.selvero.desktop.data.Prefs
import me.selvero.desktop.player.Player

/** The heavyweight surface libmpv draws into; mouse and keys go to the player. */
private class VideoCanvas : Canvas() {
    init {
        background = java.awt.Color.BLACK
        val mouse = object : MouseAdapter() {
            override fun mouseMoved(e: MouseEvent) = Player.mouseMove(e.x, e.y)
            override fun mouseDragged(e: MouseEvent) = Player.mouseMove(e.x, e.y)
            override fun mousePressed(e: MouseEvent) = Player.mouseButton(true)
            override fun mouseReleased(e: MouseEvent) = Player.mouseButton(false)
            override fun mouseExited(e: MouseEvent) = Player.mouseLeave()
            // A negative wheel rotation, which is wheel up, is passed as true.
            override fun mouseWheelMoved(e: MouseWheelEvent) = Player.wheel(e.wheelRotation < 0)
        }
        addMouseListener(mouse)
        addMouseMotionListener(mouse)
        addMouseWheelListener(mouse)
    }

    // mpv's child window takes the mouse, so this canvas never gets the focus: while it shows,
    // every key goes to the player here, once, whichever component has the focus.
    private val keys = KeyEventDispatcher { e ->
        if (e.id == KeyEvent.KEY_PRESSED) when (e.keyCode) {
            KeyEvent.VK_SPACE -> Player.togglePause()
            KeyEvent.VK_LEFT -> Player.seek(-5)
            KeyEvent.VK_RIGHT -> Player.seek(5)
            KeyEvent.VK_UP -> Player.volume(5)
            KeyEvent.VK_DOWN -> Player.volume(-5)
            KeyEvent.VK_ESCAPE -> Player.key("ESC")
            KeyEvent.VK_ENTER -> Player.key("ENTER")
            else -> if (e.keyChar.isLetterOrDigit()) Player.key(e.keyChar.lowercase())
        }
        // Returning true consumes every key event, handled or not, so no other component receives
        // keys while the canvas is shown.
        true
    }

    /**
     * Empty paint and update keep AWT from painting or clearing over the video surface.
     */
    override fun paint(g: Graphics?) {}
    override fun update(g: Graphics?) {}

    override fun addNotify() {
        super.addNotify()
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keys)
        // The component id needs the native peer, which exists only after super.addNotify.
        // Attaching is launched on AppScope, so addNotify returns without waiting for it.
        val wid = Native.getComponentID(this)
        AppScope.launch { PlayerAttach(wid).run() }
    }

    // libmpv's child window must be gone before this native window is destroyed.
    override fun removeNotify() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keys)
        Player.detach()
        // Waits at most 3 s for the events thread, if there is one, to end before the native
        // window is released.
        Player.events?.join(3_000)
        super.removeNotify()
    }
}

@Composable
internal fun WatchScreen(id: Int) {
    val err by Player.error.collectAsState()
    DisposableEffect(id) {
        Player.onBack = Nav::back
        Player.onToggleFullscreen = Chrome::toggleFullscreen
        // Fullscreen is entered only when the preference asks for it and the window is not already
        // fullscreen, because a toggle would otherwise leave fullscreen.
        if (Prefs.fullscreen && !Chrome.fullscreen) Chrome.toggleFullscreen()
        MpvDisposeResult()
    }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The heavyweight canvas would hide the error, so it goes away with it.
        val e = err
        if (e == null) SwingPanel(factory = ::VideoCanvas, modifier = Modifier.fillMaxSize())
        else Column(Modifier.align(Alignment.Center), Arrangement.spacedBy(16.dp), Alignment.CenterHorizontally) {
            Text(e, color = Color.White)
            Pill("Назад", Nav::back)
        }
    }
}
