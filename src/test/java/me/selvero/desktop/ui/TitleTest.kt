/*
 * Drives TitleScreen for title 7 against a fixture with two seasons, two dubs and a history
 * pointing at dub 72 episode 2. It clicks through continue, dubs, episode ranges and a season
 * switch, checking Nav.top and Player.now after each. click() waits for the text, scrolls to it,
 * clicks and waits idle, so each step sees the last one's effect. The pure ranges() rule is
 * checked on its own.
 */
package me.selvero.desktop.ui

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import me.selvero.desktop.Nav
import me.selvero.desktop.Screen
import me.selvero.desktop.TestSite
import me.selvero.desktop.shown
import me.selvero.desktop.player.Player
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class TitleTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * n episodes numbered from 1, each linked to /kodik/n.
     */
    private fun eps(n: Int) = (1..n).joinToString(",", "[", "]") { """{"n":$it,"link":"/kodik/$it"}""" }

    private fun click(text: String) {
        rule.shown(text)
        rule.onNodeWithText(text).performScrollTo().performClick()
        rule.waitForIdle()
    }

    @Test
    fun pageOpensDubsRangesEpisodesAndContinue() {
        TestSite.serve(
            "/api/app.php?a=title" to """{"title":{"id":7,"title":"Клинок","original":"Blade"},
                "seasons":[{"id":7,"n":1,"title":"Первый","on_site":true},{"id":8,"n":2,"title":"Второй","on_site":true}],
                "translations":[{"id":71,"name":"AniStar","last_season":1,"last_episode":60,
                    "seasons":[{"season":"1","episodes":${eps(60)}},{"season":"0","episodes":${eps(1)}}]},
                  {"id":72,"name":"Субтитры","last_season":1,"last_episode":2,"seasons":[{"season":"1","episodes":${eps(2)}}]}],
                "characters":[{"id":1,"name":"Герой","main":true}]}""",
            "/api/app.php?a=state" to """{"signed_in":true,"history":{"id":7,"title":"Клинок","ep":2,"s":"1","tr":72,"pos":100,"dur":1400}}""",
        )
        Nav.tab(Screen.Title(7))
        // Nav sits on title 7 first, so opening a spot can push Watch(7) on top.
        rule.setContent { AnimeTheme { TitleScreen(7) } }
        // The history's dub comes first, and continue opens its spot
        click("Продолжить: серия 2")
        assertEquals(Screen.Watch(7), Nav.top)
        // Continue opened dub 72 at episode 2, as the history says.
        assertEquals(listOf(72, 2), Player.now.value!!.spot.let { listOf(it.tr.id, it.ep.n) })
        rule.onNodeWithText("Герой").assertExists()
        click("Субтитры")
        click("AniStar")
        // AniStar's 60 episodes split into ranges of 1–50 and 51–60.
        click("Серии 1–50")
        click("Серии 51–60")
        click("55")
        assertEquals(Screen.Watch(7), Nav.top)
        // The spot lies in season "1", not in AniStar's special part "0".
        assertEquals(listOf(71, 55, "1"), Player.now.value!!.spot.let { listOf(it.tr.id, it.ep.n, it.season) })
        click("Сезон 1")
        // Each season entry carries its own title id, so season 2 opens title 8.
        click("Сезон 2 · Второй")
        assertEquals(Screen.Title(8), Nav.top)
    }

    @Test
    fun longPartSplitsIntoRanges() {
        // Blocks of 50 with zero-based inclusive ends; the last holds what remains (100 to 119),
        // and 0 episodes give none.
        assertEquals(listOf(0 to 49, 50 to 99, 100 to 119), ranges(120))
        assertEquals(listOf(0 to 49), ranges(50))
        assertEquals(emptyList<Pair<Int, Int>>(), ranges(0))
    }
}
