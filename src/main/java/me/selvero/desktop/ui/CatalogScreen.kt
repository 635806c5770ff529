/*
 * Shows a filtered, paged catalog grid. Loaded fetches the filter options first. The screen then
 * keeps a CatalogState (filter, query, loaded items, current page, page count, total), restores it
 * from Memory.catalog by preset and writes it back after each loaded page, so coming back keeps
 * the results. The grid's scroll position is saved to Memory.scroll in the same way. Pages come in
 * one at a time through load, which cancels any running request. The footer cell asks for the next
 * page when it is composed and nothing is loading or failed. FilterPanel only builds new CatFilter
 * values and hands them to onChange, which restarts from page 1.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.selvero.desktop.data.Api
import me.selvero.desktop.data.CatFilter
import me.selvero.desktop.data.Filters

/** The catalog's first state: a preset is the genre id it starts filtered by. */
internal fun catalogStart(preset: String) =
    CatalogState(CatFilter(genre = listOfNotNull(preset.ifEmpty { null })), "", emptyList(), 0, 1, 0)

/**
 * Loaded is keyed by Unit, so the filter options are fetched once while the screen stays composed;
 * a preset change keeps them and only rekeys st.
 */
@Composable
internal fun CatalogScreen(preset: String) = Loaded(Unit, { Api.filters() }) { fl ->
    var st by remember(preset) { mutableStateOf(Memory.catalog[preset] ?: catalogStart(preset)) }
    // The error of the last page request, which the footer shows with a retry.
    var err by remember { mutableStateOf<String?>(null) }
    // job is non-null while a page request runs; the footer then shows a spinner and does not ask
    // for another page.
    var job by remember { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()
    fun load(f: CatFilter, page: Int) {
        // Cancelling first stops an older filter's page from landing after a newer one.
        job?.cancel()
        err = null
        job = scope.launch {
            try {
                val c = Api.catalog(f, page)
                // Page 1 replaces the items, and later pages append to st.items as it is when the
                // reply arrives: 24 items plus a second page of 24 gives 48. The query is taken
                // from f.q.
                st = CatalogState(f, f.q, if (page == 1) c.items else st.items + c.items, c.page, c.pages, c.total)
                // The state is saved after each success, so reopening this preset restores both
                // the items and the page reached.
                Memory.catalog[preset] = st
            } catch (e: IOException) {
                err = e.message
            }
            // This line is reached only on success or IOException. A cancelled run leaves through
            // CancellationException before it, so it cannot clear the job of the request that
            // replaced it.
            job = null
        }
    }
    // Only a fresh state (page 0, as catalogStart makes it) starts loading; a restored state keeps
    // its items without a request.
    LaunchedEffect(preset) { if (st.page == 0) load(st.f, 1) }
    val key = "catalog:$preset"
    // Restores the first visible index and offset saved when the screen was last left, or 0 and 0
    // if none were saved.
    val grid = rememberLazyGridState(Memory.scroll[key]?.first ?: 0, Memory.scroll[key]?.second ?: 0)
    // Leaving the screen saves the position under the same key, which includes the preset.
    DisposableEffect(key) { onDispose { Memory.scroll[key] = grid.firstVisibleItemIndex to grid.firstVisibleItemScrollOffset } }
    LazyVerticalGrid(
        GridCells.Adaptive(160.dp), state = grid, contentPadding = PaddingValues(24.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp), verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // The header spans the full row, whatever the adaptive column count.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column {
                Heading("Каталог")
                // st takes the new filter at once, so the panel shows the choice before the
                // results arrive; the reload then starts again from page 1.
                FilterPanel(fl, st.f) { f -> st = st.copy(f = f); load(f, 1) }
                Text("Найдено: ${st.total}", color = AP.c.tx3, modifier = Modifier.padding(top = 12.dp))
            }
        }
        // Items are keyed by id, so an id repeated across appended pages would give the lazy grid
        // duplicate keys; ids must stay unique across pages.
        items(st.items, key = { it.id }) { c -> CardItem(c) }
        item(span = { GridItemSpan(maxLineSpan) }) {
            Box(Modifier.fillMaxWidth().padding(8.dp), Alignment.Center) {
                val e = err
                when {
                    // Retry repeats what failed: page 1 if nothing is loaded yet, otherwise the
                    // next page.
                    e != null -> Failed(e) { load(st.f, if (st.page == 0) 1 else st.page + 1) }
                    job != null -> CircularProgressIndicator()
                    // When the footer is composed and pages remain, this effect loads the next
                    // one. It is keyed by st.page, so it runs once per page: on page 2 of 5 it
                    // loads page 3. Because the error case comes first, a failure stops this
                    // automatic paging until retry.
                    st.page < st.pages -> LaunchedEffect(st.page) { load(st.f, st.page + 1) }
                }
            }
        }
    }
}

@Composable
private fun FilterPanel(fl: Filters, f: CatFilter, onChange: (CatFilter) -> Unit) {
    val p = AP.c
    // Years are listed newest first, from yearMax down to yearMin; the list is empty if yearMin is
    // above yearMax.
    val years = (fl.yearMax downTo fl.yearMin).toList()
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The button shows the chosen status's label, or "Любой статус" when no option's key
            // matches, the empty key included.
            PopupMenu(fl.statuses.firstOrNull { it.k == f.status }?.label ?: "Любой статус") { m ->
                Item(m, "Любой статус", f.status.isEmpty()) { onChange(f.copy(status = "")) }
                for (o in fl.statuses) Item(m, o.label, f.status == o.k) { onChange(f.copy(status = o.k)) }
            }
            PopupMenu(fl.orders.firstOrNull { it.k == f.order }?.label ?: "По умолчанию") { m ->
                Item(m, "По умолчанию", f.order.isEmpty()) { onChange(f.copy(order = "")) }
                for (o in fl.orders) Item(m, o.label, f.order == o.k) { onChange(f.copy(order = o.k)) }
            }
            // A from of 0 means no lower year bound.
            PopupMenu(if (f.from > 0) "С ${f.from}" else "С любого") { m ->
                Item(m, "С любого", f.from == 0) { onChange(f.copy(from = 0)) }
                for (y in years) Item(m, y.toString(), f.from == y) { onChange(f.copy(from = y)) }
            }
            // FilterYearMenuItems returns a function, which is applied to the menu scope that
            // PopupMenu passes in.
            PopupMenu(if (f.to > 0) "По ${f.to}" else "По любой") { FilterYearMenuItems(f, onChange, years)(it) }
            Text("Выбрано: ${f.count}", color = p.tx2)
            TextButton({ onChange(f.clearPanel()) }) { Text("Сбросить", color = p.blue) }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (k in fl.kinds) Chip(k.label, k.k in f.kind) {
                // Clicking toggles this kind key in or out of f.kind.
                onChange(f.copy(kind = if (k.k in f.kind) f.kind - k.k else f.kind + k.k))
            }
        }
        // Each group in fl.genres gets a caption and its own chip row.
        for ((group, genres) in fl.genres) {
            Text(group, color = p.tx3, style = MaterialTheme.typography.labelMedium)
            FilterGenreChips(genres, f, onChange)
        }
        Text("Длительность и возраст", color = p.tx3, style = MaterialTheme.typography.labelMedium)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // These helpers return functions that are applied to this FlowRow's scope, so the
            // duration and rating chips wrap together in one row.
            FilterDurationChips(fl, f, onChange)(this)
            FilterRatingChips(fl, f, onChange)(this)
        }
        Text("Сезон", color = p.tx3, style = MaterialTheme.typography.labelMedium)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { FilterSeasonChips(fl, f, onChange)(this) }
        Text("Оценка", color = p.tx3, style = MaterialTheme.typography.labelMedium)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { FilterScoreChips(f, onChange)(this) }
    }
}
