/*
 * Groups the named colors of one UI palette, with a flag marking it dark, so a single immutable
 * value can be swapped as a whole.
 */
package me.selvero.desktop.ui

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class Pal(
    val dark: Boolean,
    val bg: Color,
    val t1: Color,
    val t2: Color,
    val t3: Color,
    val t4: Color,
    val sep: Color,
    val tx: Color,
    val tx2: Color,
    val tx3: Color,
    val tx4: Color,
    val blue: Color,
    val green: Color,
    val red: Color,
    val yellow: Color,
    val btn: Color,
    val btnTx: Color,
    val fill: Color,
    val side: Color,
)
