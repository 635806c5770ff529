/*
 * Shows the account tab: while Account.me is null it offers side-by-side sign-in and registration
 * forms, otherwise the user's profile. Each form passes its trimmed field values to an Api call.
 * On success the form clears its error and calls Account.refresh, whose new me value recomposes
 * this screen into the profile. Sign-out goes the other way: it calls Api.logout, clears the
 * Session and resets Account.me and Account.unread directly, which brings the forms back.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import java.io.IOException
import java.time.LocalDate
import kotlinx.coroutines.launch
import me.selvero.desktop.data.Account
import me.selvero.desktop.data.Api
import me.selvero.desktop.data.Me
import me.selvero.desktop.data.Session

@Composable
internal fun AccountScreen() {
    // collectAsState recomposes the screen whenever Account.refresh or sign-out writes a new me.
    val me by Account.me.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Heading("Аккаунт")
        // The delegated property is copied to a local so the null check can smart-cast it for
        // Profile.
        val m = me
        if (m == null) Row(horizontalArrangement = Arrangement.spacedBy(40.dp)) {
            // it holds the values in the order of the labels, so it[0] is the mail and it[1] the
            // password; reordering the labels means reordering these indices too.
            Form("Вход", listOf("Почта", "Пароль"), "Войти") { Api.login(it[0], it[1]) }
            Form("Регистрация", listOf("Имя", "Почта", "Пароль"), "Зарегистрироваться") { Api.register(it[0], it[1], it[2]) }
        } else Profile(m)
    }
}

/** A form of text fields ("Пароль" hidden); the server's error shows under it. */
@Composable
private fun Form(title: String, fields: List<String>, action: String, send: suspend (List<String>) -> Unit) {
    val p = AP.c
    // There is one state per label, created once and never rekeyed. A given call site must
    // therefore keep the same fields list, since values[i] follows the first list's size.
    val values = remember { fields.map { mutableStateOf("") } }
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    Column(Modifier.width(340.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(title, color = p.tx, style = MaterialTheme.typography.headlineMedium)
        fields.forEachIndexed { i, f ->
            OutlinedTextField(
                values[i].value, { values[i].value = it }, Modifier.fillMaxWidth(), label = { Text(f) }, singleLine = true,
                visualTransformation = if (f == "Пароль") PasswordVisualTransformation() else VisualTransformation.None,
            )
        }
        // The request runs in the composition's scope, so leaving the screen cancels it.
        Pill(action) {
            scope.launch {
                try {
                    // Every field is trimmed, the password included, so leading or trailing spaces
                    // in it are not sent.
                    send(values.map { it.value.trim() })
                    err = null
                    // refresh only starts a background reload; the form stays on screen until it
                    // sets me to a non-null value.
                    Account.refresh()
                } catch (e: IOException) {
                    err = e.message
                }
            }
        }
        err?.let { Text(it, color = p.red) }
    }
}

@Composable
private fun Profile(m: Me) {
    val p = AP.c
    val u = m.user
    val scope = rememberCoroutineScope()
    Img(u.cover, Modifier.fillMaxWidth().height(160.dp), 16.dp)
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Img(u.avatar, Modifier.size(96.dp), 48.dp)
        Column {
            Text(u.name, color = p.tx, style = MaterialTheme.typography.headlineLarge)
            if (u.bio.isNotEmpty()) Text(u.bio, color = p.tx2)
            // createdAt is epoch seconds, as time expects; 0 or less hides the line.
            if (u.createdAt > 0) Text("С нами с ${time(u.createdAt, "dd.MM.yyyy")}", color = p.tx3)
        }
    }
    m.streak?.let { s ->
        val tier = s.tier?.let { " · ${it.emoji} ${it.name}" } ?: ""
        Text("Серия просмотров: ${s.n} дн. · лучшая ${s.best}$tier", color = p.tx, style = MaterialTheme.typography.titleMedium)
        // The days left to the next tier are floored at zero: at = 30 and n = 23 gives "ещё 7
        // дн.", and n = 35 gives 0.
        s.tier?.next?.let { Text("До «${it.emoji} ${it.name}»: ещё ${(it.at - s.n).coerceAtLeast(0)} дн.", color = p.tx3) }
    }
    m.activity?.let { a ->
        Text("Серий: ${a.eps} · В списках: ${a.lists} · Активных дней: ${a.active} · Рекорд за день: ${a.best}", color = p.tx2)
        val today = LocalDate.now()
        Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
            // k runs from 27 down to 0, so 28 squares are drawn, oldest on the left and today
            // last.
            for (k in 27 downTo 0) {
                // days is looked up by the ISO yyyy-MM-dd form of LocalDate.toString; a missing
                // day counts as 0.
                val n = a.days[today.minusDays(k.toLong()).toString()] ?: 0
                // Alpha starts at 0.4 and adds 0.2 per episode, capped at 1: n = 1 gives 0.6, n =
                // 2 gives 0.8 and n ≥ 3 gives 1. A day with none takes the other fill.
                Box(Modifier.size(14.dp).background(if (n > 0) p.green.copy(alpha = (0.4f + n * 0.2f).coerceAtMost(1f)) else p.t3, RoundedCornerShape(3.dp)))
            }
        }
    }
    if (m.history.isNotEmpty()) {
        Text("История", color = p.tx, style = MaterialTheme.typography.headlineMedium)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // pos is seconds shown as m:ss with no hours: 125 shows "2:05" and 3725 shows "62:05".
            for (c in m.history) CardItem(c, "Серия ${c.ep} · ${c.pos / 60}:${"%02d".format(c.pos % 60)}")
        }
    }
    Pill("Выйти") {
        scope.launch {
            // A failed logout request is ignored, so the local sign-out below still happens.
            runCatching { Api.logout() }
            Session.clear()
            // The values are reset directly rather than through refresh, so the forms come back at
            // once without a request.
            Account.me.value = null
            Account.unread.value = 0
        }
    }
}
