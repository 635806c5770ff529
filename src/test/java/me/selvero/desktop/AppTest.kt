/*
 * Tests the app shell and crash reporting. One test drives the real App through a tab switch and
 * back navigation; the other sends a crash report to TestSite and checks the body of the recorded
 * request.
 */
package me.selvero.desktop

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import me.selvero.desktop.ui.AnimeTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class AppTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun tabsSwitchAndBackReturns() {
        // Nav is global state, so the stack is reset to the Home tab before the UI is built.
        Nav.tab(Screen.Home)
        rule.setContent { AnimeTheme { App() } }
        rule.onNodeWithText("Расписание").performClick()
        assertEquals(Screen.Schedule, Nav.top)
        Nav.title(3)
        rule.onNodeWithText("← Назад").performClick()
        // Back pops the title page, leaving only the Schedule tab on the stack.
        assertEquals(listOf<Screen>(Screen.Schedule), Nav.stack)
    }

    @Test
    fun crashReportReachesServer() {
        TestSite.serve("/api/app.php?a=crash" to "{}")
        runBlocking { reportCrash(IllegalStateException("бум")) }
        // The seen list is read under its lock, and last picks the newest request whose a
        // parameter is crash.
        val r = synchronized(TestSite.seen) { TestSite.seen.last { it.url.queryParameter("a") == "crash" } }
        assertTrue(r.body!!.utf8().contains("[desktop] java.lang.IllegalStateException: бум"))
    }
}
