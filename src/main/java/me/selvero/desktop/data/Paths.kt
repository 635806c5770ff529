/*
 * Lazily picks the app-data directory and creates it once, on first access.
 */
package me.selvero.desktop.data

import java.io.File

/** Per-OS app-data dir. */
object Paths {
    val data: File by lazy {
        val win = System.getenv("APPDATA")
        // With APPDATA set, the directory goes there; otherwise it goes under user.home.
        val dir = if (win != null) {
            File(win, "AnimePlus")
        } else {
            File(System.getProperty("user.home"), ".config/animeplus")
        }
        dir.mkdirs()
        dir
    }
}
