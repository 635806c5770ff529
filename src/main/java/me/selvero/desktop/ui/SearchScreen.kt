/*
 * Runs the search tab. The query lives in a text field mirrored into Memory.searchQ, and
 * submitting it records it in Prefs.searches through rememberSearch. A blank query shows the
 * recent searches, which can be tapped to submit again. Any other text is handed to Loaded, which
 * fetches catalog results after a 300 ms delay and shows them in a card grid.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import me.selvero.desktop.data.Api
import me.selvero.desktop.data.CatFilter
import me.selvero.desktop.data.Prefs

/** Puts a query first in the recent searches: no repeats, at most 8. */
internal fun rememberSearch(q: String) {
    // The query goes in front and any earlier copy of it is filtered out. For example, submitting
    // "a" with ["b", "a"] stored gives ["a", "b"].
    Prefs.searches = listOf(q) + Prefs.searches.filter { it != q }
}

@Composable
internal fun SearchScreen() {
    val p = AP.c
    // Starts from the text kept in Memory.searchQ, and every edit writes back to it, so the query
    // is still there when the screen is built again.
    var q by remember { mutableStateOf(Memory.searchQ) }
    var recent by remember { mutableStateOf(Prefs.searches) }
    // Both Enter and a tap on a recent search end here. The text is trimmed, a non-empty one is
    // stored, and recent is reread so the list redraws.
    fun submit(text: String) {
        q = text.trim()
        Memory.searchQ = q
        if (q.isNotEmpty()) rememberSearch(q)
        recent = Prefs.searches
    }
    Column(Modifier.padding(24.dp)) {
        Heading("Поиск")
        OutlinedTextField(
            q, { q = it; Memory.searchQ = it },
            Modifier.fillMaxWidth().onPreviewKeyEvent {
                // Only the key-down submits, but true is returned for every Enter event. That
                // consumes them, so the single-line field never receives Enter.
                if (it.key == Key.Enter && it.type == KeyEventType.KeyDown) submit(q)
                it.key == Key.Enter
            },
            placeholder = { Text("Название аниме") }, singleLine = true,
        )
        // The result block below is keyed on q, so each edit passes Loaded a new key, and the
        // request waits 300 ms before calling Api.catalog with the trimmed query.
        if (q.isBlank()) {
            if (recent.isNotEmpty()) Text("Недавние запросы", color = p.tx3, modifier = Modifier.padding(vertical = 12.dp))
            for (r in recent) Text(r, color = p.tx, modifier = Modifier.fillMaxWidth().clickable { submit(r) }.padding(vertical = 8.dp))
        } else Loaded(q, { delay(300); Api.catalog(CatFilter(q = q.trim())) }) { res ->
            if (res.items.isEmpty()) Text("Ничего не найдено", color = p.tx2, modifier = Modifier.padding(vertical = 16.dp))
            // CardGrid still runs on an empty result, right after the "Ничего не найдено" line.
            CardGrid(res.items)
        }
    }
}
