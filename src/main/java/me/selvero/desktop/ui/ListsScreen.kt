/*
 * Shows the signed-in user's lists as chips with item counts and, below them, a grid of the chosen
 * list's cards. Signed out, it shows SignInPrompt, which sends the user to the Account tab.
 * Entering the screen calls Account.refresh, and the lists arrive through Account.me.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.selvero.desktop.Nav
import me.selvero.desktop.Screen
import me.selvero.desktop.data.Account

/** Signed out: a prompt and a way to the Account tab. */
@Composable
internal fun SignInPrompt(text: String) {
    Column(Modifier.padding(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(text, color = AP.c.tx2)
        Pill("Войти") { Nav.tab(Screen.Account) }
    }
}

@Composable
internal fun ListsScreen() {
    // The refresh runs once per entry into the screen; its result reaches me asynchronously.
    LaunchedEffect(Unit) { Account.refresh() }
    val me by Account.me.collectAsState()
    // An empty key matches no list, so the first list is shown until a chip is picked; the same
    // fallback applies if the chosen list disappears after a refresh.
    var key by remember { mutableStateOf("") }
    Column(Modifier.padding(24.dp)) {
        Heading("Списки")
        val m = me ?: return@Column SignInPrompt("Войдите, чтобы вести списки.")
        // With no lists at all, nothing is drawn below the heading.
        val cur = m.lists.firstOrNull { it.key == key } ?: m.lists.firstOrNull() ?: return@Column
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (g in m.lists) Chip("${g.title} · ${g.items.size}", g.key == cur.key) { key = g.key }
        }
        if (cur.items.isEmpty()) Text("В этом списке пока пусто", color = AP.c.tx3, modifier = Modifier.padding(vertical = 16.dp))
        // The grid is still composed when the list is empty, under the message above.
        CardGrid(cur.items)
    }
}
