/*
 * Checks the dub rules on three fixtures. a ends at season 1 episode 12. b ends at season 2
 * episode 3 and has a special part "0" listed before season 2. c ends at 2/3 too but holds 15
 * episodes.
 */
package me.selvero.desktop.player

import me.selvero.desktop.data.Episode
import me.selvero.desktop.data.Prefs
import me.selvero.desktop.data.TrSeason
import me.selvero.desktop.data.Translation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DubRulesTest {
    private fun eps(n: Int) = (1..n).map { Episode(it, "/v/$it") }
    private val a = Translation(1, "A", lastSeason = 1, lastEpisode = 12, seasons = listOf(TrSeason("1", eps(12))))
    private val b = Translation(2, "B", lastSeason = 2, lastEpisode = 3, seasons = listOf(TrSeason("0", eps(1)), TrSeason("2", eps(3))))
    private val c = Translation(3, "C", lastSeason = 2, lastEpisode = 3, seasons = listOf(TrSeason("2", eps(3)), TrSeason("1", eps(12))))

    @Test
    fun newestBySeasonThenEpisodeThenCount() {
        // b and c tie on season and episode; c has 15 episodes to b's 4, so c wins.
        assertEquals(c, newestTranslation(listOf(a, b, c)))
        assertNull(newestTranslation(emptyList()))
        // b is also newest although it loses the count, so isNewest weighs only season and
        // episode.
        assertEquals(listOf(false, true, true), listOf(a, b, c).map { it.isNewest(listOf(a, b, c)) })
    }

    @Test
    fun pickWantedThenSavedNewestThenNewest() {
        val all = listOf(a, b, c)
        Prefs.voice = "A"
        assertEquals(a, pickTranslation(all, 1))
        // The saved voice A is not among the newest, so the newest, c, is picked.
        assertEquals(c, pickTranslation(all, 0))
        Prefs.voice = "B"
        assertEquals(b, pickTranslation(all, 0))
        // No dub has id 99, so the choice falls back to the saved voice B, which is among the
        // newest.
        assertEquals(b, pickTranslation(all, 99))
        assertNull(pickTranslation(emptyList(), 0))
    }

    @Test
    fun spotsPutSpecialsLast() {
        // b lists part "0" first, yet spots puts its episode after season 2's three.
        assertEquals(listOf("2", "2", "2", "0"), spots(b).map { it.season })
        assertEquals(listOf(1, 2, 3, 1), spots(b).map { it.ep.n })
    }
}
