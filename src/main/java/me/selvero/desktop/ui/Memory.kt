package me.selvero.desktop.ui

import me.selvero.desktop.data.Home

/** Where the catalogue was, and what the search was, when you last left it.
 *  In-memory, so it lives exactly as long as the app run. */
internal object Memory {
    /** The dashboard and the time it was read. */
    var home: Pair<Long, Home>? = null

    /** A pair of scroll values per screen key. */
    val scroll = HashMap<String, Pair<Int, Int>>()

    /** The catalogue's state, per key. */
    val catalog = HashMap<String, CatalogState>()

    /**
     * The last search text, which starts empty on each app run.
     */
    var searchQ = ""
}
