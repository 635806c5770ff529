/*
 * Shared pieces for the screens. Loaded runs a suspend loader and switches between a spinner, an
 * error with a retry, and the content; Failed is that error view and also serves the catalog's
 * paging footer. CardItem draws a poster card that opens its title through Nav.title. Section,
 * CardRow and CardGrid place cards in sideways-scrolling rows or an adaptive grid. time formats
 * epoch seconds in the system time zone.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.coroutines.cancellation.CancellationException
import me.selvero.desktop.Nav
import me.selvero.desktop.data.Card

/** Loads once per [key]: an indicator while it runs, the error and a retry when it fails. */
@Composable
internal fun <T : Any> Loaded(key: Any?, load: suspend () -> T, content: @Composable (T) -> Unit) {
    // tries is remembered per key, so it starts again from 0 when the key changes; each retry
    // increments it.
    var tries by remember(key) { mutableStateOf(0) }
    // produceState restarts its block whenever key or tries changes, cancelling the run before.
    val res by produceState<Result<T>?>(null, key, tries) {
        // Setting null first makes a retry show the spinner again instead of the old error.
        value = null
        value = try {
            Result.success(load())
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a restart or leaving the screen ends the run
            // instead of being shown as a failure.
            throw e
        } catch (e: Exception) {
            // Any other Exception becomes a failed result, which Failed then shows.
            Result.failure(e)
        }
    }
    val r = res
    when {
        r == null -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        // The message falls back to "Ошибка" when the exception has none; retry increments tries,
        // which reruns load.
        r.isFailure -> Failed(r.exceptionOrNull()?.message ?: "Ошибка") { tries++ }
        else -> content(r.getOrThrow())
    }
}

/** An error text with a retry button. */
@Composable
internal fun Failed(msg: String, retry: () -> Unit) {
    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(msg, color = AP.c.red)
        Pill("Повторить", retry)
    }
}

/** Epoch seconds as local time in [pattern]. */
internal fun time(at: Long, pattern: String = "dd.MM HH:mm"): String =
    DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochSecond(at).atZone(ZoneId.systemDefault()))

/** A screen's title. */
@Composable
internal fun Heading(text: String) =
    Text(text, color = AP.c.tx, style = MaterialTheme.typography.displayMedium, modifier = Modifier.padding(bottom = 16.dp))

/** A poster card that opens its title. */
@Composable
internal fun CardItem(c: Card, sub: String = listOf(c.kindLabel, c.year.takeIf { it > 0 }, c.score.takeIf { it > 0 })
    .filterNotNull().joinToString(" · "), width: Dp = 160.dp) {
    val p = AP.c
    // The hover state zooms the poster to 1.06 while the pointer is over the card.
    val (src, h) = rememberHover()
    Column(Modifier.width(width).tap(src) { Nav.title(c.id) }) {
        Img(c.poster, Modifier.fillMaxWidth().aspectRatio(2f / 3f), 12.dp, if (h) 1.06f else 1f)
        // minLines and maxLines both being 2 give every title the same height, so cards in a row
        // line up.
        Text(
            c.title, color = p.tx, maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.padding(top = 8.dp),
        )
        // By default sub joins kindLabel, year and score with " · ", dropping a year or score of 0
        // or less. With year 2019 and score 0 it is the kind label followed by " · 2019".
        Text(sub, color = p.tx3, style = MaterialTheme.typography.bodySmall, maxLines = 1)
    }
}

/** A titled row that scrolls sideways. */
@Composable
internal fun Section(title: String, content: @Composable () -> Unit) {
    Column {
        Text(title, color = AP.c.tx, style = MaterialTheme.typography.headlineMedium, modifier = Modifier.padding(bottom = 12.dp))
        // The row is not lazy, so all of its cards are composed at once.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(14.dp)) { content() }
    }
}

/** A titled row of cards; [sub] gives their second line. */
@Composable
internal fun CardRow(title: String, cards: List<Card>, sub: ((Card) -> String)? = null) =
    Section(title) { for (c in cards) if (sub != null) CardItem(c, sub(c)) else CardItem(c) }

/** A grid of cards. */
@Composable
internal fun CardGrid(cards: List<Card>) = LazyVerticalGrid(
    GridCells.Adaptive(160.dp), contentPadding = PaddingValues(vertical = 16.dp),
    horizontalArrangement = Arrangement.spacedBy(14.dp), verticalArrangement = Arrangement.spacedBy(18.dp),
) { items(cards, key = { it.id }) { c -> CardItem(c) } }
