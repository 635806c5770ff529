package me.selvero.desktop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Tiny navigation stack — sidebar tabs replace the root; other screens are pushed
 * onto it and [back] pops to the previous one.
 */
object Nav {
    var stack by mutableStateOf<List<Screen>>(listOf(Screen.Home))
        private set

    /**
     * Never throws: the stack starts with Home, tab sets one entry and back stops at one.
     */
    val top: Screen get() = stack.last()

    /** Sidebar tab: replace the whole stack. */
    fun tab(s: Screen) { stack = listOf(s) }

    /** Drill in (no-ops on the same screen). */
    fun go(s: Screen) { if (top != s) stack = stack + s }

    fun back() { if (stack.size > 1) stack = stack.dropLast(1) }

    /**
     * Opening the same id twice in a row pushes only once, since Title compares by value.
     */
    fun title(id: Int) = go(Screen.Title(id))
}
