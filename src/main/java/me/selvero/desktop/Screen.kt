/*
 * Lists every destination Nav can stack; data classes compare by value, so Nav.go skips pushing a
 * screen equal to the current top.
 */
package me.selvero.desktop

/** One screen in the navigation stack. */
sealed interface Screen {
    data object Home : Screen
    data class Catalog(val preset: String = "") : Screen
    data object Search : Screen
    data object Schedule : Screen
    data object Notifications : Screen
    data object Lists : Screen
    data object Account : Screen
    data object Settings : Screen
    data class Title(val id: Int) : Screen
    data class Watch(val id: Int) : Screen
}
