/*
 * Checks the rules Prefs keeps when values are stored and read, and that writes reach
 * settings.properties under Paths.data at once.
 */
package me.selvero.desktop.data

import java.io.File
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class PrefsTest {
    @Test
    fun storedValueRules() {
        // "720" is not an accepted quality, so the read falls back to "off".
        Prefs.quality = "720"
        assertEquals("off", Prefs.quality)
        Prefs.quality = "hq"
        assertEquals("hq", Prefs.quality)
        // Ten entries plus a blank: the blank is dropped and only the first 8 are kept.
        Prefs.searches = (1..10).map { "q$it" } + " "
        assertEquals((1..8).map { "q$it" }, Prefs.searches)
        Prefs.position(5, "sub", 3, 77)
        assertEquals(77, Prefs.position(5, "sub", 3))
        // A position is keyed by title, part and episode; an episode never stored reads 0.
        assertEquals(0, Prefs.position(5, "sub", 4))
        // Written through to the file under the data dir
        val saved = Properties().apply { File(Paths.data, "settings.properties").inputStream().use { load(it) } }
        assertEquals("77", saved.getProperty("pos.5.sub.3"))
        assertEquals("hq", saved.getProperty("quality"))
    }

    @Test
    fun flagsReadOnlyExactTrue() {
        Prefs.normalize = true
        // Reaches the private Properties p to plant raw strings that the setters would never
        // write.
        val p = Prefs::class.java.getDeclaredField("p").apply { isAccessible = true }.get(Prefs) as Properties
        // Only the exact text "true" reads as on, so "TRUE" is off.
        p["normalize"] = "TRUE"
        assertFalse(Prefs.normalize)
        // A source that isn't a number falls back to 720.
        p["source"] = "x"
        assertEquals(720, Prefs.source)
    }
}
