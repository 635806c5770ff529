/*
 * Shows the home dashboard. loadHome returns the Home kept in Memory.home while it is younger than
 * Api.FRESH_TTL_MS, and otherwise fetches it and stores it with the current time. Loaded renders
 * it as a vertical list: a hero carousel, quick genre chips, the newest-episodes row, then the
 * server's sections. The chips come from a separate filters request whose failure only hides them.
 * Cards and heroes open their titles through Nav.title; a chip opens the catalog preset to its
 * genre id.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.selvero.desktop.Nav
import me.selvero.desktop.Screen
import me.selvero.desktop.data.Api
import me.selvero.desktop.data.Card
import me.selvero.desktop.data.Filters
import me.selvero.desktop.data.Home

/** The dashboard, kept in [Memory.home] while it is younger than the API's title cache. */
internal suspend fun loadHome(): Home =
    Memory.home?.takeIf { System.currentTimeMillis() - it.first < Api.FRESH_TTL_MS }?.second
        ?: Api.home().also { Memory.home = System.currentTimeMillis() to it }

/**
 * Loaded is keyed by Unit, so the dashboard loads once each time the screen is entered; a retry
 * runs loadHome again, which still returns the kept copy while it is fresh.
 */
@Composable
internal fun HomeScreen() = Loaded(Unit, ::loadHome) { h ->
    val quick = produceState<Filters?>(null) { value = runCatching { Api.filters() }.getOrNull() }.value
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(24.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp)) {
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                items(h.hero) { c -> Hero(c) }
            }
        }
        // quick stays null while the filters load and when they fail, since runCatching turns
        // errors into null; the chip row is then simply left out.
        if (quick != null) item {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The genre id becomes the catalog's preset string, which catalogStart turns back
                // into a one-genre filter.
                for (id in quick.quick) Chip(quick.genreTitle(id), false) { Nav.go(Screen.Catalog(id.toString())) }
            }
        }
        // Each card's second line is its episode number and voice, as "12 серия · <voice>".
        if (h.latest.isNotEmpty()) item { CardRow("Новые серии", h.latest) { "${it.episode} серия · ${it.voice}" } }
        items(h.sections) { s -> CardRow(s.title, s.items) }
    }
}

@Composable
private fun Hero(c: Card) {
    val (src, h) = rememberHover()
    // Heroes have a fixed 560×280 size, and the same tap source drives the hover zoom.
    Box(Modifier.size(560.dp, 280.dp).tap(src) { Nav.title(c.id) }) {
        // Hovering zooms the backdrop to 1.03 inside its rounded clip.
        Img(c.backdrop, Modifier.fillMaxSize(), 16.dp, if (h) 1.03f else 1f)
        // The bottom gradient goes from transparent to dark, so the white title and description
        // stay readable over any backdrop.
        Column(
            Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC000000))))
                .padding(20.dp),
        ) {
            Text(c.title, color = Color.White, style = MaterialTheme.typography.headlineLarge)
            Text(c.description, color = Color(0xFFDDDDDD), maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}
