/*
 * Shows chips for at most the first twelve entries of fl.seasons. A single season key is held at a
 * time, and each change goes out through onChange.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import me.selvero.desktop.data.CatFilter
import me.selvero.desktop.data.Filters

/** Season chips in the catalog filter panel. */
internal class FilterSeasonChips(
    private val fl: Filters,
    private val filter: CatFilter,
    private val onChange: (CatFilter) -> Unit,
) {

    @Composable
    operator fun invoke(scope: FlowRowScope) {
        with(scope) {
        for (s in fl.seasons.take(12)) {
            Chip(
                label = s.label,
                selected = filter.season == s.k,
                onClick = remember(onChange, filter, s) {
                    { onChange(filter.copy(season = if (filter.season == s.k) "" else s.k)) }
                },
            )
        }
        }
    }
}
