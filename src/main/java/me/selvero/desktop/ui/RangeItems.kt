/*
 * Builds one menu entry per episode range, labelled with the first and last episodes' numbers;
 * clicking an entry stores that range's index in the shared range state.
 */
package me.selvero.desktop.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import me.selvero.desktop.data.Episode

class RangeItems(
    private val ranges: List<Pair<Int, Int>>,
    private val eps: List<Episode>,
    private val ri: Int,
    private val range: MutableState<Int>,
) {
    @Composable
    operator fun invoke(menuScope: MenuScope) {
        // Each pair holds start and end indices into eps, so both must be valid there; the entry
        // whose index equals ri gets the true flag.
        ranges.forEachIndexed { k, (a, b) ->
            Item(
                menuScope,
                "Серии ${eps[a].n}–${eps[b].n}",
                k == ri,
                onClick = remember(k) {
                    { range.value = k }
                }
            )
        }
    }
}
