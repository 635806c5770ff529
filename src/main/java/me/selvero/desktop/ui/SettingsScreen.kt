/*
 * Shows the settings page. Each Choice or Toggle displays a Prefs value, and its callback writes
 * the new value back to Prefs; picture quality, style, speed, normalize and skipEnd are also sent
 * to the running Player at once. Writes go through set, which bumps rev, and the whole column sits
 * inside key(rev), so after each change it is rebuilt and reads Prefs afresh. The theme choice
 * does not go through Prefs; it is read from and changed in ThemeState.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.selvero.desktop.data.APP_VERSION
import me.selvero.desktop.data.Prefs
import me.selvero.desktop.player.Player

@Composable
internal fun SettingsScreen() {
    val p = AP.c
    // Prefs are plain values: a change bumps this so the screen reads them again.
    var rev by remember { mutableStateOf(0) }
    // Runs the write first, then bumps rev. A write made outside set would not appear until
    // something else rebuilt the column.
    fun set(block: () -> Unit) {
        block()
        rev++
    }
    // normalize, skipEnd and speed reach the running player with the style message
    fun playerPrefs() = Player.setStyle(Prefs.style)
    val scroll = rememberScrollState()
    // key(rev) recreates the column after every change. The scroll state is created outside the
    // key, so the scroll position survives the rebuild.
    key(rev) { Column(Modifier.fillMaxSize().verticalScroll(scroll).padding(24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Heading("Настройки")
        Choice("Качество картинки", listOf("off" to "Выкл.", "auto" to "Авто", "low" to "Низкое", "medium" to "Среднее", "high" to "Высокое", "ultra" to "Максимум"), Prefs.quality) {
            set { Prefs.quality = it; Player.setPicture(it) }
        }
        Choice("Стиль", listOf("sharp" to "Чёткий", "soft" to "Мягкий"), Prefs.style) { set { Prefs.style = it; Player.setStyle(it) } }
        Choice("Скорость", listOf("0.75", "1", "1.25", "1.5", "2").map { it to "${it}x" }, Prefs.speed) { set { Prefs.speed = it; playerPrefs() } }
        // The source size is stored as an Int while option keys are strings. The current value is
        // turned into a string to match a chip, and the picked key is parsed back, e.g. "720"
        // becomes 720.
        Choice("Источник", listOf(360, 480, 720, 1080).map { "$it" to "${it}p" }, "${Prefs.source}") { set { Prefs.source = it.toInt() } }
        // Theme bypasses set. ThemeState.toggle runs only when the pick differs from the current
        // theme, so choosing the active theme changes nothing.
        Choice("Тема", listOf("dark" to "Тёмная", "light" to "Светлая"), if (ThemeState.dark) "dark" else "light") {
            if ((it == "dark") != ThemeState.dark) ThemeState.toggle()
        }
        Toggle("Нормализация громкости", Prefs.normalize) { set { Prefs.normalize = it; playerPrefs() } }
        Toggle("Пропускать концовку", Prefs.skipEnd) { set { Prefs.skipEnd = it; playerPrefs() } }
        // These three settings are only stored; nothing is sent to the player here.
        Toggle("Следующая серия автоматически", Prefs.autoNext) { set { Prefs.autoNext = it } }
        Toggle("Пропускать опенинг", Prefs.autoSkip) { set { Prefs.autoSkip = it } }
        Toggle("Полный экран при просмотре", Prefs.fullscreen) { set { Prefs.fullscreen = it } }
        Text("Версия $APP_VERSION", color = p.tx3, style = MaterialTheme.typography.bodySmall)
    } }
}

@Composable
private fun Choice(label: String, options: List<Pair<String, String>>, value: String, onPick: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, color = AP.c.tx, style = MaterialTheme.typography.titleMedium)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for ((k, l) in options) Chip(l, k == value) { onPick(k) }
        }
    }
}

@Composable
private fun Toggle(label: String, value: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.width(320.dp), AP.c.tx)
        Switch(value, onChange)
    }
}
