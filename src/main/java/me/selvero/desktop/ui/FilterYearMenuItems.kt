/*
 * Builds menu items for the to year bound: one item sets it to 0, followed by one item for each
 * value in years, in list order. Exactly one item is marked whenever to is 0 or a value from
 * years.
 */
package me.selvero.desktop.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import me.selvero.desktop.data.CatFilter

/** Year menu items in the catalog filter panel. */
internal class FilterYearMenuItems(
    private val filter: CatFilter,
    private val onChange: (CatFilter) -> Unit,
    private val years: List<Int>,
) {

    @Composable
    operator fun invoke(scope: MenuScope) {
        with(scope) {
        // Clicking a marked item sets the same value again, so a choice here can only be replaced
        // by another item, never cleared.
        Item(
            scope,
            text = "По любой",
            selected = filter.to == 0,
            onClick = remember(onChange, filter) { { onChange(filter.copy(to = 0)) } },
        )
        for (y in years) {
            Item(
                scope,
                text = y.toString(),
                selected = filter.to == y,
                onClick = remember(onChange, filter, y) { { onChange(filter.copy(to = y)) } },
            )
        }
        }
    }
}
