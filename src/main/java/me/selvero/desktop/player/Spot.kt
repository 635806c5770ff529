package me.selvero.desktop.player

import me.selvero.desktop.data.Episode
import me.selvero.desktop.data.Translation

/** one playable episode + the translation it belongs to */
data class Spot(val season: String, val ep: Episode, val tr: Translation)
