/*
 * Defines a dark and a light palette, an Inter-based type scale, and a composable that picks a
 * palette from ThemeState.dark. The chosen palette feeds both a Material color scheme and
 * LocalPal. Because ThemeState.dark is snapshot state, toggling it recomposes the theme and swaps
 * both together.
 */
package me.selvero.desktop.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font
import androidx.compose.ui.unit.sp

/**
 * Colors are ARGB, so sep and fill carry partial alpha and blend over whatever surface lies
 * beneath them.
 */
val Dark = Pal(
    dark = true, bg = Color(0xFF000000),
    t1 = Color(0xFF161617), t2 = Color(0xFF1C1C1E), t3 = Color(0xFF2C2C2E), t4 = Color(0xFF3A3A3C),
    sep = Color(0x1AFFFFFF),
    tx = Color(0xFFF5F5F7), tx2 = Color(0xFFA1A1A6), tx3 = Color(0xFF86868B), tx4 = Color(0xFF6E6E73),
    blue = Color(0xFF0A84FF), green = Color(0xFF30D158), red = Color(0xFFFF453A),
    yellow = Color(0xFFFFD60A), btn = Color(0xFFF5F5F7), btnTx = Color(0xFF000000),
    fill = Color(0x24FFFFFF), side = Color(0xFF0E0E10),
)

/**
 * Has the same fields as Dark, but t1 and t2 are equal here, so those two tiers look identical in
 * light mode.
 */
val Light = Pal(
    dark = false, bg = Color(0xFFF5F5F7),
    t1 = Color(0xFFFFFFFF), t2 = Color(0xFFFFFFFF), t3 = Color(0xFFE8E8ED), t4 = Color(0xFFD2D2D7),
    sep = Color(0x1F000000),
    tx = Color(0xFF1D1D1F), tx2 = Color(0xFF424245), tx3 = Color(0xFF6E6E73), tx4 = Color(0xFF86868B),
    blue = Color(0xFF0071E3), green = Color(0xFF28A745), red = Color(0xFFFF3B30),
    yellow = Color(0xFFE6A700), btn = Color(0xFF1D1D1F), btnTx = Color(0xFFFFFFFF),
    fill = Color(0x14000000), side = Color(0xFFECECF0),
)

/**
 * Readers outside any provider get Dark; as a static local, a new value recomposes the whole
 * subtree under the provider.
 */
val LocalPal = staticCompositionLocalOf { Dark }

/**
 * All four weights point to the same bundled font resource.
 */
private val Inter = FontFamily(
    Font("fonts/Inter.ttf", FontWeight.Normal),
    Font("fonts/Inter.ttf", FontWeight.Medium),
    Font("fonts/Inter.ttf", FontWeight.SemiBold),
    Font("fonts/Inter.ttf", FontWeight.Bold),
)

// A line height of 0 falls back to 1.3 times the font size.
private fun textStyle(size: Int, w: FontWeight, ls: Double = 0.0, lh: Int = 0): TextStyle = TextStyle(
    fontFamily = Inter, fontWeight = w, fontSize = size.sp,
    letterSpacing = ls.sp,
    lineHeight = if (lh > 0) lh.sp else (size * 1.3).sp,
)

/**
 * labelLarge and labelMedium pass no line height, so they fall back to 19.5sp (15 × 1.3) and
 * 15.6sp (12 × 1.3).
 */
val Type = Typography(
    displayLarge = textStyle(44, FontWeight.Bold, -1.2, 48),
    displayMedium = textStyle(34, FontWeight.Bold, -0.8, 40),
    headlineLarge = textStyle(28, FontWeight.Bold, -0.6, 34),
    headlineMedium = textStyle(22, FontWeight.SemiBold, -0.4, 28),
    titleLarge = textStyle(19, FontWeight.SemiBold, -0.3, 24),
    titleMedium = textStyle(16, FontWeight.SemiBold, -0.2, 21),
    bodyLarge = textStyle(16, FontWeight.Normal, -0.2, 23),
    bodyMedium = textStyle(14, FontWeight.Normal, -0.1, 20),
    bodySmall = textStyle(12, FontWeight.Normal, 0.0, 16),
    labelLarge = textStyle(15, FontWeight.SemiBold, -0.2),
    labelMedium = textStyle(12, FontWeight.SemiBold, 0.4),
)

@Composable
fun AnimeTheme(content: @Composable () -> Unit) {
    val p = if (ThemeState.dark) Dark else Light
    // Only five roles come from the palette; every other scheme color keeps the Material dark or
    // light default.
    val scheme = if (p.dark) {
        darkColorScheme(
            primary = p.blue,
            background = p.bg,
            onBackground = p.tx,
            surface = p.t1,
            onSurface = p.tx,
        )
    } else {
        lightColorScheme(
            primary = p.blue,
            background = p.bg,
            onBackground = p.tx,
            surface = p.t1,
            onSurface = p.tx,
        )
    }
    // Wrapping MaterialTheme lets content read both the full palette and the Material theme.
    CompositionLocalProvider(LocalPal provides p) {
        MaterialTheme(colorScheme = scheme, typography = Type, content = content)
    }
}
