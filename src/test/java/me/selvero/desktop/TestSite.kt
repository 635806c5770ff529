package me.selvero.desktop

import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import me.selvero.desktop.ui.AnimeTheme
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest

/** One local server for all tests, on the port that `animeplus.site` names in pom.xml. */
object TestSite {
    /** The current test's answers. */
    var answer: (RecordedRequest) -> MockResponse = { MockResponse(404, body = "{}") }
    val seen = mutableListOf<RecordedRequest>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(seen) { seen += request }
                return answer(request)
            }
        }
        start(System.getProperty("animeplus.site").substringAfterLast(':').toInt())
    }
    /** Serves a JSON body per "path?a=action" (or path alone). */
    fun serve(vararg routes: Pair<String, String>) {
        val m = routes.toMap()
        answer = { r ->
            val a = r.url.queryParameter("a")
            (m["${r.url.encodedPath}?a=$a"] ?: m[r.url.encodedPath])?.let { MockResponse(200, body = it) }
                ?: MockResponse(404, body = """{"error":"нет"}""")
        }
    }
}

/** Waits until a text shows. */
fun ComposeContentTestRule.shown(text: String) =
    waitUntil(5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** The app on a tab, with the requests seen so far forgotten. */
fun ComposeContentTestRule.start(screen: Screen) {
    synchronized(TestSite.seen) { TestSite.seen.clear() }
    Nav.tab(screen)
    setContent { AnimeTheme { App() } }
}
