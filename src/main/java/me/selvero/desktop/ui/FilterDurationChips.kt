/*
 * Shows one chip for each entry of fl.durations in the caller's flow row and reports each click as
 * a new CatFilter through onChange; filter itself is never changed. Any number of durations can be
 * selected at once.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import me.selvero.desktop.data.CatFilter
import me.selvero.desktop.data.Filters

/** Duration chips in the catalog filter panel. */
internal class FilterDurationChips(
    private val fl: Filters,
    private val filter: CatFilter,
    private val onChange: (CatFilter) -> Unit,
) {

    @Composable
    operator fun invoke(scope: FlowRowScope) {
        with(scope) {
        for (d in fl.durations) {
            Chip(
                label = d.label,
                selected = d.k in filter.duration,
                onClick = remember(onChange, filter, d) {
                    {
                        // Clicking toggles d.k: if it is already in duration it is removed,
                        // otherwise it is added, so with A selected, clicking B gives A and B, and
                        // clicking A then leaves B.
                        onChange(filter.copy(duration =
                            if (d.k in filter.duration) filter.duration - d.k else filter.duration + d.k))
                    }
                },
            )
        }
        }
    }
}
