/*
 * UI tests for the home, catalog and search screens, plus the plain helpers catalogStart and
 * rememberSearch. The Memory caches are reset first so the screens load from TestSite rather than
 * from an earlier test. asked() is how the tests see what a screen fetched: it waits until any
 * recorded request carries every given query value.
 */
package me.selvero.desktop.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import me.selvero.desktop.Nav
import me.selvero.desktop.Screen
import me.selvero.desktop.TestSite
import me.selvero.desktop.shown
import me.selvero.desktop.start
import me.selvero.desktop.data.CatFilter
import me.selvero.desktop.data.Prefs
import mockwebserver3.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class BrowseTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * All pairs must match within one request; waitUntil fails after 5 s.
     */
    private fun asked(vararg params: Pair<String, String>) = rule.waitUntil(5_000) {
        synchronized(TestSite.seen) { TestSite.seen.any { r -> params.all { (k, v) -> r.url.queryParameter(k) == v } } }
    }

    @Test
    fun homeShowsRowsAndQuickGenreOpensFilteredCatalog() {
        // With no cached home, the screen has to fetch it.
        Memory.home = null
        TestSite.serve(
            "/api/app.php?a=home" to """{"hero":[{"id":1,"title":"Герой","description":"О герое"}],
                "latest":[{"id":2,"title":"Свежая","episode":3,"voice":"AniStar"}],
                "sections":[{"key":"top","title":"Лучшие","items":[{"id":3,"title":"Третий"}]}]}""",
            "/api/app.php?a=filters" to """{"genres":{"Жанры":[{"id":4,"title":"Фэнтези"}]},"quick":[4]}""",
        )
        rule.start(Screen.Home)
        // The chip shows only after the filters answer arrives.
        rule.shown("Фэнтези")
        // The latest item's episode and voice join into one line.
        listOf("Герой", "3 серия · AniStar", "Лучшие", "Третий").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Фэнтези").performClick()
        // The chip opens the catalog preset to genre 4, which asks for page 1.
        assertEquals(Screen.Catalog("4"), Nav.top)
        asked("a" to "catalog", "genre" to "4", "page" to "1")
    }

    @Test
    fun catalogFiltersCountAndNextPage() {
        // An empty cache makes the catalog fetch page 1 anew.
        Memory.catalog.clear()
        TestSite.answer = { r ->
            val q = r.url.queryParameter("a")
            MockResponse(200, body = when {
                q == "filters" -> """{"kinds":[{"k":"tv","label":"ТВ"},{"k":"movie","label":"Фильм"}]}"""
                // 3 items over 2 pages: page 1 holds two and page 2 the third.
                r.url.queryParameter("page") == "2" -> """{"total":3,"page":2,"pages":2,"items":[{"id":3,"title":"Третий"}]}"""
                else -> """{"total":3,"page":1,"pages":2,"items":[{"id":1,"title":"Первый"},{"id":2,"title":"Второй"}]}"""
            })
        }
        rule.start(Screen.Catalog())
        rule.shown("Первый")
        // The kind chip comes from the filters answer; one choice makes the panel count 1.
        rule.onNodeWithText("Фильм").performClick()
        rule.onNodeWithText("Выбрано: 1").assertExists()
        asked("kind" to "movie", "page" to "1")
        // Scrolling down the list leads to the page 2 request checked next.
        rule.onNode(hasScrollAction()).performScrollToIndex(3)
        rule.shown("Третий")
        asked("kind" to "movie", "page" to "2")
        rule.onNodeWithText("Найдено: 3").assertExists()
        // Page 2 is appended to the cached list under the key "".
        assertEquals(listOf(1, 2, 3), Memory.catalog[""]?.items?.map { it.id })
    }

    @Test
    fun searchFindsAndRemembersQuery() {
        // A blank query makes the screen open on its recent searches.
        Memory.searchQ = ""
        Prefs.searches = listOf("старый")
        TestSite.answer = { r ->
            MockResponse(200, body = if (r.url.queryParameter("q") == "клинок") """{"items":[{"id":9,"title":"Клинок"}]}""" else "{}")
        }
        rule.start(Screen.Search)
        rule.shown("старый")
        rule.onNode(hasSetTextAction()).performTextInput("клинок")
        rule.shown("Клинок")
        // Enter stores the query, newest first.
        rule.onNode(hasSetTextAction()).performKeyInput { pressKey(Key.Enter) }
        assertEquals(listOf("клинок", "старый"), Prefs.searches)
        // An empty answer shows the nothing-found text.
        rule.onNode(hasSetTextAction()).performTextReplacement("нет")
        rule.shown("Ничего не найдено")
        // A cleared field brings the recent searches back; clicking one searches for it.
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        rule.onNodeWithText("старый").performClick()
        asked("q" to "старый")
    }

    @Test
    fun presetAndRecentSearchRules() {
        // A genre id presets the genre; an empty one gives the default filter.
        assertEquals(CatFilter(genre = listOf("7")), catalogStart("7").f)
        assertEquals(CatFilter(), catalogStart("").f)
        // The list is full at 8 entries.
        Prefs.searches = (1..8).map { "q$it" }
        // q5 moves to the front rather than appearing twice.
        rememberSearch("q5")
        // The new query goes first and q8 drops off the end to keep 8.
        rememberSearch("новый")
        assertEquals(listOf("новый", "q5", "q1", "q2", "q3", "q4", "q6", "q7"), Prefs.searches)
    }
}
