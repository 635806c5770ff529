/*
 * Shows the signed-in user's notifications, filtered by kind, with upcoming episodes above them. A
 * LaunchedEffect keyed by user id and kind fetches the list into data and re-syncs Account.unread.
 * Signed out, the list shows a login item instead. Tapping a row extracts a slug from its url,
 * resolves it and opens the title through Nav.title. Deleting a row takes the unread count the
 * server returns and removes the row locally. Errors from these calls go into err and are shown
 * above the items.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.IOException
import kotlinx.coroutines.launch
import me.selvero.desktop.Nav
import me.selvero.desktop.data.Account
import me.selvero.desktop.data.Api
import me.selvero.desktop.data.NotifList

@Composable
internal fun NotificationsScreen() {
    val p = AP.c
    val me by Account.me.collectAsState()
    var kind by remember { mutableStateOf("") }
    // data is kept as a MutableState object rather than delegated, so it can be handed to
    // MarkNotificationsRead.
    val data = remember { mutableStateOf(NotifList()) }
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The effect restarts when the user id (sign-in, sign-out or another account) or the kind
    // changes. Signed out it does nothing and leaves data as it was.
    LaunchedEffect(me?.user?.id, kind) {
        if (me != null) try {
            data.value = Api.notifications(kind)
            // The unread count is fetched after the list, so the badge matches what the list has
            // just loaded.
            Account.unread.value = Api.unread()
            // err is cleared only when both requests succeed.
            err = null
        } catch (e: IOException) {
            // Only an IOException is shown as an error here.
            err = e.message
        }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { NotificationsTitleItem(p) }
        if (me == null) {
            item { NotificationsLoginItem(p) }
            return@LazyColumn
        }
        val d = data.value
        // The upcoming block is added only when there is something upcoming.
        if (d.upcoming.isNotEmpty()) item(content = notificationsUpcomingItem(p, d))
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // "" stands for all kinds; "ep" and "reply" are the kind values passed to
                // Api.notifications.
                for ((k, label) in listOf("" to "Все", "ep" to "Новые серии", "reply" to "Ответы")) Chip(label, kind == k) { kind = k }
                // MarkNotificationsRead(d, data) returns a suspend function, which is invoked
                // inside the launched coroutine.
                TextButton({ scope.launch { MarkNotificationsRead(d, data)() } }) { Text("Прочитать все", color = p.blue) }
            }
        }
        err?.let { e -> item { Text(e, color = p.red) } }
        if (d.items.isEmpty()) item { Text("Уведомлений нет", color = p.tx3) }
        items(d.items, key = { it.id }) { n ->
            Row(
                Modifier.fillMaxWidth().clickable {
                    scope.launch {
                        // The slug is cut from the url: ".../anime/some-title/?x=1" becomes
                        // "some-title/?x=1", then "some-title/", then "some-title". Without
                        // "/anime/", substringAfter returns the whole url.
                        runCatching { Api.resolve(n.url.substringAfter("/anime/").substringBefore('?').trimEnd('/')) }
                            .onSuccess { Nav.title(it) }.onFailure { err = it.message }
                    }
                },
                Arrangement.spacedBy(14.dp), Alignment.CenterVertically,
            ) {
                // A filled dot marks unread rows; read rows take the other colour.
                Box(Modifier.size(10.dp).background(if (n.read) p.t3 else p.blue, CircleShape))
                Img(n.image, Modifier.size(56.dp), 10.dp)
                Column(Modifier.weight(1f)) {
                    // Unread titles are bold; read ones use the default weight.
                    Text(n.title, color = p.tx, fontWeight = if (n.read) null else FontWeight.Bold)
                    Text(n.body, color = p.tx2)
                    Text(time(n.at), color = p.tx3, style = MaterialTheme.typography.bodySmall)
                }
                TextButton({
                    scope.launch {
                        // The Int result of deleteNotif is taken as the new unread count.
                        runCatching { Api.deleteNotif(n.id) }.onSuccess {
                            Account.unread.value = it
                            // The current data.value is read when the reply arrives rather than
                            // the d snapshot, so changes made in between are kept; minus removes
                            // the first item equal to n.
                            data.value = data.value.copy(items = data.value.items - n)
                        }.onFailure { err = it.message }
                    }
                }) { Text("Удалить", color = p.red) }
            }
        }
    }
}
