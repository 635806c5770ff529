package me.selvero.desktop.player

import com.sun.jna.Native

/**
 * Puts the process's C numeric locale on "C" (what libmpv requires), so numeric
 * option and property values are parsed the same regardless of the user locale.
 * Skipped on Windows; failures are ignored.
 */
fun cNumericLocale() {
    // Lowercased so that "Windows" and "Mac OS X" match the checks below.
    val os = System.getProperty("os.name").lowercase()
    if (os.contains("win")) return
    // Any load or call failure is swallowed, leaving the locale unchanged.
    runCatching {
        val libc = Native.load("c", CLib::class.java)
        // libc's LC_NUMERIC: 4 on macOS, 1 on Linux.
        libc.setlocale(if (os.contains("mac")) 4 else 1, "C")
    }
}
