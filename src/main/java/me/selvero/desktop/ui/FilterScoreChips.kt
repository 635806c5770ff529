/*
 * Shows a fixed row of minimum-score chips that allows one choice; each click replaces score in a
 * copy of filter.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import me.selvero.desktop.data.CatFilter

/** Score chips in the catalog filter panel. */
internal class FilterScoreChips(
    private val filter: CatFilter,
    private val onChange: (CatFilter) -> Unit,
) {

    @Composable
    operator fun invoke(scope: FlowRowScope) {
        with(scope) {
        // Only the chip whose value equals score is highlighted, so a score of 7 marks only the 7+
        // chip. Clicking never turns a chip off, and the chip with value 0 is the way back.
        listOf(0 to "Любая", 6 to "6+", 7 to "7+", 8 to "8+", 9 to "9+").forEach { (v, l) ->
            Chip(
                label = l,
                selected = filter.score == v,
                onClick = remember(onChange, filter, v) { { onChange(filter.copy(score = v)) } },
            )
        }
        }
    }
}
