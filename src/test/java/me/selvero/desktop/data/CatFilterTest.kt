/*
 * Checks CatFilter's three rules against one fixture that sets every field: params flattens the
 * filter into query values, count tallies panel choices, and clearPanel resets the panel.
 */
package me.selvero.desktop.data

import org.junit.Assert.assertEquals
import org.junit.Test

class CatFilterTest {
    /**
     * Two kinds, two genres, one duration, one rating, a year range, a blank season and a score.
     */
    private val f = CatFilter(q = "ев", status = "ongoing", order = "score", kind = setOf("tv", "movie"),
        genre = listOf("1", "4"), duration = setOf("S"), rating = setOf("pg_13"), from = 2001, to = 2020, season = "", score = 7)

    @Test
    fun paramsJoinAndBlankUnset() {
        val p = f.params(3)
        assertEquals("tv,movie", p["kind"]); assertEquals("1,4", p["genre"]); assertEquals("2001", p["from"])
        assertEquals("7", p["score"]); assertEquals("3", p["page"])
        // A from of -1 counts as unset, and every key stays present with an empty value, in a
        // fixed order ending in page.
        val e = CatFilter(from = -1).params(1)
        assertEquals(listOf("q", "status", "order", "kind", "genre", "duration", "rating", "from", "to", "season", "score", "page"), e.keys.toList())
        assertEquals("", e["from"]); assertEquals("", e["score"]); assertEquals("", e["kind"])
    }

    @Test
    fun countTakesYearsAndSeasonAsOne() {
        // Kinds 2 plus genres 2, duration 1, rating 1, years 1 (from and to together, season
        // blank) and score 1 make 8.
        assertEquals(2 + 2 + 1 + 1 + 1 + 1, f.count)
        assertEquals(1, CatFilter(season = "winter_2020", from = 2000).count)
        // Query, status and order live outside the panel, so they never add to the count.
        assertEquals(0, CatFilter(q = "x", status = "a", order = "b").count)
    }

    @Test
    fun clearPanelKeepsQueryStatusOrder() {
        val c = f.clearPanel()
        assertEquals(CatFilter(q = "ев", status = "ongoing", order = "score"), c)
        assertEquals(0, c.count)
    }
}
