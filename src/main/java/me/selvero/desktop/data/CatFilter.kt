package me.selvero.desktop.data

/** The Catalog filter panel's full state; the shared [params] builder emits the
 *  backend query in one place. */
data class CatFilter(
    val q: String = "",
    val status: String = "",
    val order: String = "",
    val kind: Set<String> = emptySet(),
    val genre: List<String> = emptyList(),
    val duration: Set<String> = emptySet(),
    val rating: Set<String> = emptySet(),
    val from: Int = 0,
    val to: Int = 0,
    val season: String = "",
    val score: Int = 0,
) {
    /** Distinct panel selections that count toward the badge. Season and the
     *  from/to year range together count as one selection. */
    val count: Int
        get() = kind.size + genre.size + duration.size + rating.size +
            (if (season.isEmpty() && from <= 0 && to <= 0) 0 else 1) +
            (if (score > 0) 1 else 0)

    /** Clears the panel selections, keeping the query, status and order. */
    fun clearPanel(): CatFilter = copy(
        kind = emptySet(),
        genre = emptyList(),
        duration = emptySet(),
        rating = emptySet(),
        from = 0,
        to = 0,
        season = "",
        score = 0,
    )

    /** The query parameters for fetching the given catalog page. */
    fun params(page: Int): Map<String, String> = buildMap {
        // Every key is always present; unset fields are sent as empty strings rather than left
        // out.
        put("q", q); put("status", status); put("order", order)
        // Multi-selections are joined with commas, so genre ["a", "b"] becomes "a,b" and an empty
        // selection gives "".
        put("kind", kind.joinToString(",")); put("genre", genre.joinToString(","))
        put("duration", duration.joinToString(",")); put("rating", rating.joinToString(","))
        // Zero or negative years mean unset and are sent as "", the same rule that count uses.
        put("from", if (from > 0) from.toString() else "")
        put("to", if (to > 0) to.toString() else "")
        put("season", season); put("score", if (score > 0) score.toString() else "")
        put("page", page.toString())
    }
}
