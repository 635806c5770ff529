/*
 * Checks Nav's stack rules in one sequence: a tab resets the stack, pushing an equal screen twice
 * adds it once, back stops at the root, and a tab after a push leaves a single entry.
 */
package me.selvero.desktop

import org.junit.Assert.assertEquals
import org.junit.Test

class NavTest {
    @Test
    fun tabReplacesGoPushesOnceBackStopsAtRoot() {
        Nav.tab(Screen.Search)
        Nav.title(5); Nav.title(5)
        assertEquals(listOf(Screen.Search, Screen.Title(5)), Nav.stack)
        Nav.go(Screen.Catalog("3")); Nav.go(Screen.Catalog())
        // Catalog("3") and Catalog() differ, so both are pushed, giving four entries.
        assertEquals(4, Nav.stack.size)
        // Five backs on four entries stop at the root tab.
        repeat(5) { Nav.back() }
        assertEquals(listOf<Screen>(Screen.Search), Nav.stack)
        Nav.go(Screen.Title(1)); Nav.tab(Screen.Lists)
        assertEquals(Screen.Lists, Nav.top)
        assertEquals(1, Nav.stack.size)
    }
}
