/*
 * Clicks the choices and switches of SettingsScreen inside a 300 dp box and checks that each
 * change lands in Prefs or ThemeState. The starting style "sharp" and skipEnd off make every click
 * a real change.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.unit.dp
import me.selvero.desktop.data.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class SettingsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun choicesAndSwitchesChangePrefs() {
        Prefs.style = "sharp"
        Prefs.skipEnd = false
        // short enough that the switches lie below the fold: a change must not scroll back up
        rule.setContent { AnimeTheme { Box(Modifier.height(300.dp)) { SettingsScreen() } } }
        // The soft style is stored as "soft".
        rule.onNodeWithText("Мягкий").performClick()
        // The 480p choice lies below the fold; it sets source to 480.
        rule.onNodeWithText("480p").performScrollTo().performClick()
        // The high quality choice is stored as "high".
        rule.onNodeWithText("Высокое").performClick()
        // The second toggleable is the one that sets skipEnd, as the check below shows.
        rule.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        // The toggled switch must still be on screen after the change.
        rule.onAllNodes(isToggleable())[1].assertIsDisplayed()
        assertEquals(listOf("soft", "480", "high"), listOf(Prefs.style, "${Prefs.source}", Prefs.quality))
        assertTrue(Prefs.skipEnd)
        // The button offering the other theme is clicked, so the test holds whichever theme it
        // starts in.
        val dark = ThemeState.dark
        rule.onNodeWithText(if (dark) "Светлая" else "Тёмная").performScrollTo().performClick()
        assertEquals(!dark, ThemeState.dark)
    }
}
