package me.selvero.desktop.ui

import androidx.compose.runtime.Composable

/** Palette access; `AP.c` is the palette provided to the current composition. */
object AP {
    /**
     * Readable only during composition. Reads the value from the nearest LocalPal provider.
     */
    val c: Pal @Composable get() = LocalPal.current
}
