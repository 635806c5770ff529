/*
 * Renders the signed-out body of the notifications list as one lazy-list item: a prompt to log in,
 * then a button that passes Screen.Account to Nav.tab.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.selvero.desktop.Nav
import me.selvero.desktop.Screen

@Composable
internal fun LazyItemScope.NotificationsLoginItem(p: Pal) {
    Text("Войдите, чтобы получать уведомления о новых сериях.", color = p.tx2, style = MaterialTheme.typography.bodyLarge)
    // A fixed 16 dp gap separates the prompt from the button.
    Spacer(Modifier.height(16.dp))
    Pill("Войти", onClick = { Nav.tab(Screen.Account) })
}
