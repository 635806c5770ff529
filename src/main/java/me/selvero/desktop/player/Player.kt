package me.selvero.desktop.player

import me.selvero.desktop.data.Prefs
import me.selvero.desktop.data.Translation

/**
 * Pick which dub a title opens into. Order: (1) the dub whose id is [want], when
 * want > 0; (2) else the dub named as the saved voice, if it is a newest one;
 * (3) else the newest dub.
 *
 * A dub counts as "newest" when its last season and last episode match those of
 * [newestTranslation]. null on an empty list.
 */
internal fun pickTranslation(trs: List<Translation>, want: Int): Translation? {
    // Requested dub by id; want>0 required, so a 0 never selects a row.
    trs.firstOrNull { it.id == want && want > 0 }
        ?.let { return it }
    // An empty list returns null here. Otherwise best is the fallback when no saved voice matches.
    val best = newestTranslation(trs) ?: return null
    // The saved voice, but only if it is newest; otherwise the newest dub.
    return trs.firstOrNull { it.name == Prefs.voice && it.isNewest(trs) }
        ?: best
}

/** the dub that aired the furthest release point: newest season, then newest
 *  episode within it, then the most episodes overall. null on an empty list. */
internal fun newestTranslation(trs: List<Translation>): Translation? =
    trs.maxWithOrNull(compareBy({ it.lastSeason }, { it.lastEpisode }, { t -> t.seasons.sumOf { s -> s.episodes.size } }))

// the newest point aired is this dub's (a tie when several dubs carry the same thing)
internal fun Translation.isNewest(trs: List<Translation>): Boolean {
    // An empty list means no dub is newest.
    val best = newestTranslation(trs) ?: return false
    // Only season and episode are compared, not episode count, so several dubs can tie here even
    // though newestTranslation returns just one of them.
    return best.lastSeason == lastSeason && best.lastEpisode == lastEpisode
}

// the ordered playable lineup for a dub; season "0" goes last
internal fun spots(tr: Translation): List<Spot> =
    tr.seasons.sortedBy { it.season == "0" }.flatMap { s -> s.episodes.map { Spot(s.season, it, tr) } }
