/*
 * Shows one chip for each entry of fl.ratings, where several ratings can be selected at once, and
 * sends each click upward as a copy of filter with an updated rating.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import me.selvero.desktop.data.CatFilter
import me.selvero.desktop.data.Filters

/** Rating chips in the catalog filter panel. */
internal class FilterRatingChips(
    private val fl: Filters,
    private val filter: CatFilter,
    private val onChange: (CatFilter) -> Unit,
) {

    @Composable
    operator fun invoke(scope: FlowRowScope) {
        with(scope) {
        for (r in fl.ratings) {
            Chip(
                label = r.label,
                selected = r.k in filter.rating,
                onClick = remember(onChange, filter, r) {
                    {
                        // Keying remember on filter and r rebuilds this lambda when either
                        // changes; without filter as a key, the lambda would keep the first filter
                        // it saw and would undo later changes.
                        onChange(filter.copy(rating =
                            if (r.k in filter.rating) filter.rating - r.k else filter.rating + r.k))
                    }
                },
            )
        }
        }
    }
}
