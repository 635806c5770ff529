package me.selvero.desktop.ui

import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import me.selvero.desktop.data.CatFilter
import me.selvero.desktop.data.GenreOpt

/**
 * The genre chips are multi-select toggles: tapping one adds or removes that
 * genre id from [CatFilter.genre].
 */
@Composable
internal fun FilterGenreChips(genres: List<GenreOpt>, filter: CatFilter, onChange: (CatFilter) -> Unit) {
    FlowRow {
        // Selection is matched on each genre id's string form, so filter.genre must hold ids as
        // strings.
        genres.forEach { g ->
            val on = g.id.toString() in filter.genre
            // Taps only send a changed copy to onChange; the chip flips once the caller passes
            // that filter back.
            Chip(g.title, on, onClick = {
                onChange(filter.copy(genre = if (on) filter.genre - g.id.toString() else filter.genre + g.id.toString()))
            })
        }
    }
}
