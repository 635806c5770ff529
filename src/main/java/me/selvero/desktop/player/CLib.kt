package me.selvero.desktop.player

import com.sun.jna.Library

/** A tiny JNA binding for libc setlocale — only to freeze LC_NUMERIC. */
interface CLib : Library {
    /**
     * Returns null if the locale can't be set; the caller ignores the result.
     */
    fun setlocale(category: Int, locale: String?): String?
}
