/*
 * Renders the notifications header as one lazy-list item: a title in displayMedium, then a
 * subtitle in p.tx3 set 4 dp below it.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.NotificationsTitleItem(p: Pal) {
    Text("Уведомления", color = p.tx, style = MaterialTheme.typography.displayMedium)
    Text("Новые серии из ваших списков и ответы в обсуждениях", color = p.tx3, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(top = 4.dp))
    // The 22 dp gap is part of this item, so it scrolls with the header and spaces it from
    // whatever item follows.
    Spacer(Modifier.height(22.dp))
}
