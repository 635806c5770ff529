package me.selvero.desktop

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.window.WindowPlacement

// Double-tapping the title bar toggles the maximized state of the window.
internal suspend fun PointerInputScope.detectTitleBarTaps() {
    // Only double taps are handled; single taps and long presses do nothing here.
    detectTapGestures(onDoubleTap = { toggleMax() })
}

/** Flips the window between maximised and floating. */
internal fun toggleMax() {
    Chrome.window.placement =
        if (Chrome.window.placement == WindowPlacement.Maximized) WindowPlacement.Floating else WindowPlacement.Maximized
}
