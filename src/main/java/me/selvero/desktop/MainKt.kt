/*
 * Starts the desktop app. It installs a crash handler that reports and exits, refreshes the
 * account, and then opens one undecorated window holding a custom title bar above a sidebar and
 * the current screen. The window state is stored in Chrome.window, so toggleMax, the title-bar
 * buttons and the double-tap detector all act on the same window. Sidebar tabs call Nav.tab, the
 * back button calls Nav.back, and the content area picks its screen composable from Nav.top. When
 * Chrome.fullscreen is set, the title bar, sidebar and back button are all left out.
 */
@file:JvmName("MainKt")

package me.selvero.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import me.selvero.desktop.data.Account
import me.selvero.desktop.ui.AP
import me.selvero.desktop.ui.AccountScreen
import me.selvero.desktop.ui.AnimeTheme
import me.selvero.desktop.ui.CatalogScreen
import me.selvero.desktop.ui.Glyphs
import me.selvero.desktop.ui.HomeScreen
import me.selvero.desktop.ui.ListsScreen
import me.selvero.desktop.ui.NotificationsScreen
import me.selvero.desktop.ui.ScheduleScreen
import me.selvero.desktop.ui.SearchScreen
import me.selvero.desktop.ui.SettingsScreen
import me.selvero.desktop.ui.ThemeState
import me.selvero.desktop.ui.TitleScreen
import me.selvero.desktop.ui.WatchScreen

fun main() {
    // Необработанная ошибка — отчёт на сервер, затем выход.
    Thread.setDefaultUncaughtExceptionHandler { _, e ->
        e.printStackTrace()
        // runBlocking keeps the thread here until reportCrash returns, so the report is attempted
        // before exitProcess ends the JVM; reportCrash itself swallows any failure, so exit still
        // follows.
        runBlocking { reportCrash(e) }
        exitProcess(1)
    }
    // Runs once, before the Compose application and its window are created.
    Account.refresh()
    application {
        // The window opens floating, centred on screen, at 1200 by 760 dp.
        val state = rememberWindowState(WindowPlacement.Floating, position = WindowPosition(Alignment.Center), size = DpSize(1200.dp, 760.dp))
        // Stored globally so that code outside this window scope, such as toggleMax, can read and
        // change placement and minimisation.
        Chrome.window = state
        // With undecorated = true there is no system title bar, so TitleBar must provide dragging,
        // minimise, maximise and close itself.
        Window(onCloseRequest = ::exitApplication, state = state, title = "Anime+", undecorated = true) {
            AnimeTheme {
                Column(Modifier.fillMaxSize().background(AP.c.bg)) {
                    // Both this and the title bar's close button use exitApplication, so closing
                    // by either route shuts the app down the same way.
                    if (!Chrome.fullscreen) TitleBar(::exitApplication)
                    App()
                }
            }
        }
    }
}

// Double-tapping the title bar toggles the maximized state of the window.
internal suspend fun PointerInputScope.detectTitleBarTaps() {
    // Only double taps are handled; single presses and drags fall through to WindowDraggableArea,
    // which moves the window.
    detectTapGestures(onDoubleTap = { toggleMax() })
}

/** Flips the window between maximised and floating. */
internal fun toggleMax() {
    // Any placement other than Maximized, including Fullscreen, becomes Maximized; only Maximized
    // goes back to Floating.
    Chrome.window.placement =
        if (Chrome.window.placement == WindowPlacement.Maximized) WindowPlacement.Floating else WindowPlacement.Maximized
}

/** The app's own title bar: drag moves, double click maximises, window buttons. */
@Composable
private fun FrameWindowScope.TitleBar(close: () -> Unit) {
    val p = AP.c
    // The tap detector is keyed on Unit, so it is installed once and not restarted on
    // recomposition.
    WindowDraggableArea(Modifier.fillMaxWidth().pointerInput(Unit) { detectTitleBarTaps() }) {
        Row(
            Modifier.fillMaxWidth().height(36.dp).background(p.side.copy(alpha = Chrome.solid)).padding(start = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Anime+", color = p.tx, style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.weight(1f))
            IconButton({ Chrome.window.isMinimized = true }) { Icon(Glyphs.Minimize, "Свернуть", Modifier.size(16.dp), p.tx2) }
            IconButton(::toggleMax) {
                // Read on each recomposition, so after toggleMax the icon switches between Restore
                // and Maximize.
                val max = Chrome.window.placement == WindowPlacement.Maximized
                Icon(if (max) Glyphs.Restore else Glyphs.Maximize, "Развернуть", Modifier.size(16.dp), p.tx2)
            }
            TextButton(close) { Text("Закрыть", color = p.tx2) }
        }
    }
}

/**
 * icon may be null; the row then keeps an empty 20 dp box so labels stay aligned with the tabs
 * that have icons.
 */
private class Tab(val screen: Screen, val label: String, val icon: ImageVector?)

/**
 * Sidebar rows appear in this list's order.
 */
private val tabs = listOf(
    Tab(Screen.Home, "Главная", Glyphs.Film),
    Tab(Screen.Catalog(), "Каталог", Glyphs.Grid),
    Tab(Screen.Search, "Поиск", null),
    Tab(Screen.Schedule, "Расписание", null),
    Tab(Screen.Notifications, "Уведомления", null),
    Tab(Screen.Lists, "Списки", Glyphs.Bookmarks),
    Tab(Screen.Account, "Аккаунт", null),
    Tab(Screen.Settings, "Настройки", null),
)

/** Sidebar and the current screen. */
@Composable
internal fun App() {
    val p = AP.c
    /**
     * Collected as state so the notification badge recomposes whenever the unread count changes.
     */
    val unread by Account.unread.collectAsState()
    Row(Modifier.fillMaxSize().background(p.bg)) {
        if (!Chrome.fullscreen) Column(
            Modifier.width(220.dp).fillMaxHeight().background(p.side.copy(alpha = Chrome.solid)).padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            for (t in tabs) {
                // The highlight follows the first stack entry while the content area renders
                // Nav.top, and the two can differ whenever the stack holds more than one entry.
                val on = Nav.stack.first() == t.screen
                Row(
                    Modifier.fillMaxWidth().background(if (on) p.fill else Color.Transparent, RoundedCornerShape(8.dp))
                        .clickable { Nav.tab(t.screen) }.padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(20.dp)) { t.icon?.let { Icon(it, null, tint = if (on) p.blue else p.tx2) } }
                    Text(t.label, Modifier.padding(start = 10.dp).weight(1f), if (on) p.tx else p.tx2)
                    // The badge appears only on the Notifications tab and only for a positive
                    // count; for example, unread = 3 shows "3", and 0 shows nothing.
                    if (t.screen == Screen.Notifications && unread > 0) Text(
                        "$unread", Modifier.background(p.red, RoundedCornerShape(10.dp)).padding(horizontal = 7.dp),
                        Color.White, style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            Spacer(Modifier.weight(1f))
            // The icon shows the mode that the button would switch to: a sun while dark mode is on
            // and a moon otherwise.
            IconButton(ThemeState::toggle) { Icon(if (ThemeState.dark) Glyphs.Sun else Glyphs.Moon, "Тема", tint = p.tx2) }
        }
        Column(Modifier.weight(1f).fillMaxHeight()) {
            // Shown only when there is something to go back to; for example, a stack of Home then
            // Title has size 2 and shows the button.
            if (Nav.stack.size > 1 && !Chrome.fullscreen) TextButton(Nav::back) { Text("← Назад", color = p.blue) }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Screen cases that carry data forward it to their composable: Catalog passes its
                // preset, while Title and Watch pass their id.
                when (val s = Nav.top) {
                    Screen.Home -> HomeScreen()
                    is Screen.Catalog -> CatalogScreen(s.preset)
                    Screen.Search -> SearchScreen()
                    Screen.Schedule -> ScheduleScreen()
                    Screen.Notifications -> NotificationsScreen()
                    Screen.Lists -> ListsScreen()
                    Screen.Account -> AccountScreen()
                    Screen.Settings -> SettingsScreen()
                    is Screen.Title -> TitleScreen(s.id)
                    is Screen.Watch -> WatchScreen(s.id)
                }
            }
        }
    }
}
