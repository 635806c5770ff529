/*
 * Shows the airing schedule. Loaded runs Api.schedule() and passes its result s to a lazy column,
 * which shows the page heading and then, for each day, a dated heading followed by one row per
 * episode. Tapping a row opens that title through Nav.title.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.selvero.desktop.Nav
import me.selvero.desktop.data.Api

@Composable
internal fun ScheduleScreen() = Loaded(Unit, { Api.schedule() }) { s ->
    val p = AP.c
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Heading("Расписание") }
        for (d in s.days) {
            item { Text("${d.label} · ${d.date}", color = p.tx, style = MaterialTheme.typography.headlineMedium, modifier = Modifier.padding(top = 12.dp)) }
            // An empty day still gets its heading plus this one line. items(d.items) then adds
            // nothing.
            if (d.items.isEmpty()) item { Text("Серий нет", color = p.tx3) }
            items(d.items) { i ->
                Row(Modifier.fillMaxWidth().clickable { Nav.title(i.id) }, Arrangement.spacedBy(14.dp), Alignment.CenterVertically) {
                    Img(i.poster, Modifier.size(60.dp, 90.dp), 8.dp)
                    Column(Modifier.weight(1f)) {
                        Text(i.title, color = p.tx, style = MaterialTheme.typography.titleMedium)
                        // Empty genre or kind strings are dropped before joining, so a missing
                        // genre shows only the kind, with no stray separator.
                        Text(listOf(i.genre, i.kindLabel).filter { it.isNotEmpty() }.joinToString(" · "), color = p.tx3)
                        // An episode total of zero or less counts as unknown and prints as "?",
                        // e.g. "Серия 3 из ?".
                        Text("Серия ${i.ep} из ${if (i.episodes > 0) i.episodes else "?"}", color = p.tx2)
                    }
                    Text(time(i.at, "HH:mm"), color = p.tx)
                    // ready picks both the label and its colour: green "Вышла" once the episode is
                    // out, the dim colour for "Ожидается" before.
                    Text(if (i.ready) "Вышла" else "Ожидается", color = if (i.ready) p.green else p.tx3)
                }
            }
        }
    }
}
