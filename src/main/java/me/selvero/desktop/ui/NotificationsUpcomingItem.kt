/*
 * Builds one lazy-list item that shows a row of up to seven upcoming releases from the given list,
 * each as a clickable card with poster, title, episode number and a countdown. Tapping a card
 * opens that title through Nav, and hovering enlarges its poster.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.selvero.desktop.Nav
import me.selvero.desktop.data.NotifList

/**
 * Nothing is drawn here; the returned lambda captures p and d and renders only when the lazy list
 * invokes it.
 */
internal fun notificationsUpcomingItem(
    p: Pal,
    d: NotifList
): @Composable LazyItemScope.() -> Unit = {
          // === расписание выхода ===
            Text(
              "СКОРО ВЫЙДУТ",
              style = MaterialTheme.typography.labelMedium,
              color = p.tx3,
              modifier = Modifier.padding(bottom = 10.dp)
            )
            Row(
              horizontalArrangement = Arrangement.spacedBy(14.dp),
              verticalAlignment = Alignment.Top,
              modifier = Modifier.padding(bottom = 26.dp)
            ) {
              // Only the first seven entries are shown, in list order; an empty list leaves just
              // the heading and an empty row.
              for (u in d.upcoming.take(7)) {
                // This is called once per card in loop order, so Compose keys the remembered hover
                // state by position, not by the entry's id.
                val (src, h) = rememberHover()
                // u.at is compared with the current time in seconds. Integer division floors the
                // result, so 200000 seconds left reads as 2 days and 3000 seconds reads as 0
                // hours; any value at or below zero shows the release text instead.
                val next = (u.at - System.currentTimeMillis() / 1000).let { rem ->
                  when {
                    rem >= 86400 -> "через ${rem / 86400} д"
                    rem > 0 -> "через ${rem / 3600} ч"
                    else -> "выходит"
                  }
                }
                Column(
                  Modifier.width(132.dp)
                    .tap(src) { Nav.title(u.id) },
                  verticalArrangement = Arrangement.Top,
                  horizontalAlignment = Alignment.Start
                ) {
                  // The last argument is 1.06f while h reports hover and 1f otherwise.
                  Img(
                    u.poster,
                    Modifier.fillMaxWidth().aspectRatio(2f / 3f),
                    12.dp,
                    if (h) 1.06f else 1f
                  )
                  // With both minLines and maxLines set to 2, every title takes two lines, so the
                  // top-aligned cards keep their episode lines level.
                  Text(
                    u.title,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = p.tx,
                    maxLines = 2,
                    minLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 8.dp)
                  )
                  Text(
                    "${u.ep} серия · $next",
                    style = MaterialTheme.typography.bodySmall,
                    color = p.tx3
                  )
                }
              }
            }
}
