package me.selvero.desktop.ui

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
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
        rule.setContent { AnimeTheme { SettingsScreen() } }
        rule.onNodeWithText("Мягкий").performClick()
        rule.onNodeWithText("480p").performScrollTo().performClick()
        rule.onNodeWithText("Высокое").performClick()
        rule.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        assertEquals(listOf("soft", "480", "high"), listOf(Prefs.style, "${Prefs.source}", Prefs.quality))
        assertTrue(Prefs.skipEnd)
        val dark = ThemeState.dark
        rule.onNodeWithText(if (dark) "Светлая" else "Тёмная").performScrollTo().performClick()
        assertEquals(!dark, ThemeState.dark)
    }
}
