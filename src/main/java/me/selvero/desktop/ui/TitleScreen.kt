/*
 * Runs the title page and starts playback from it. TitleScreen shows a cached page if one exists,
 * refreshes it with Api.title, and separately loads the account's state for the title, reloading
 * it when the signed-in account changes. The page then lays out details, list controls, the
 * episode picker, media and the discussion. Playback starts through watch, which prepares Player
 * before navigating to the Watch screen; the resume pill and the episode chips both call it.
 * ListControls, Episodes and Chat keep their own state keyed on the title id and report changes
 * upward through onState and onDub.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import java.awt.Desktop
import java.io.IOException
import java.net.URI
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.selvero.desktop.Nav
import me.selvero.desktop.Screen
import me.selvero.desktop.data.Account
import me.selvero.desktop.data.Api
import me.selvero.desktop.data.Card
import me.selvero.desktop.data.ChatMsg
import me.selvero.desktop.data.ListEntry
import me.selvero.desktop.data.TitlePage
import me.selvero.desktop.data.TitleState
import me.selvero.desktop.data.Translation
import me.selvero.desktop.data.abs
import me.selvero.desktop.player.Player
import me.selvero.desktop.player.pickTranslation

/** Index ranges of a long part, [size] episodes each. */
internal fun ranges(n: Int, size: Int = 50): List<Pair<Int, Int>> = (0 until n step size).map { it to minOf(it + size, n) - 1 }

/** Opens the player on an episode of a dub. */
internal fun watch(pg: TitlePage, tr: Translation, season: String, ep: Int, from: Int = -1) {
    // The player is prepared before navigation, so the Watch screen opens on a player that already
    // has the episode. from stays -1 when no saved position is given.
    Player.prepare(pg, tr, season, ep, from)
    Nav.go(Screen.Watch(pg.title.id))
}

/** Continues from the account's history: its dub, part, episode and position. */
internal fun resume(pg: TitlePage, h: Card) {
    // Uses the history's dub if the page still lists it; otherwise pickTranslation is asked with
    // 0. If neither gives a dub, resume does nothing.
    val tr = pg.translations.firstOrNull { it.id == h.tr } ?: pickTranslation(pg.translations, 0) ?: return
    watch(pg, tr, h.s, h.ep, h.pos)
}

@Composable
internal fun TitleScreen(id: Int) {
    // A cached page, if any, is shown at once while the fetch below runs, and the fetch's result
    // replaces it.
    var page by remember(id) { mutableStateOf(Api.cached(id)) }
    var err by remember(id) { mutableStateOf<String?>(null) }
    var tries by remember(id) { mutableStateOf(0) }
    // Bumping tries restarts this effect, which is how the retry in Failed works. err is cleared
    // first so the spinner shows while retrying. If the cache already supplied a page, a failed
    // fetch keeps that page and the error is never shown.
    LaunchedEffect(id, tries) {
        err = null
        runCatching { Api.title(id) }.onSuccess { page = it }.onFailure { err = it.message ?: "Ошибка" }
    }
    val me by Account.me.collectAsState()
    var state by remember(id) { mutableStateOf<TitleState?>(null) }
    // Keyed on me, so signing in or out reloads the title state. Any failure leaves state null.
    LaunchedEffect(id, me) { state = runCatching { Api.state(id) }.getOrNull() }
    val pg = page
    if (pg == null) {
        val e = err
        // An error is shown only while there is no page at all; otherwise the screen waits with a
        // spinner.
        if (e != null) Failed(e) { tries++ } else Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        return
    }
    val p = AP.c
    val t = pg.title
    val hist = state?.history
    // trId 0 matches no dub, so tr falls to pickTranslation, which is given the history's dub id,
    // or 0 with no history.
    var trId by remember(id) { mutableStateOf(0) }
    val tr = pg.translations.firstOrNull { it.id == trId } ?: pickTranslation(pg.translations, hist?.tr ?: 0)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        Img(t.backdrop, Modifier.fillMaxWidth().height(220.dp), 16.dp)
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            Img(t.poster, Modifier.size(220.dp, 330.dp), 12.dp)
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(t.title, color = p.tx, style = MaterialTheme.typography.displayMedium)
                Text(listOf(t.original, t.japanese).filter { it.isNotEmpty() }.joinToString(" · "), color = p.tx2)
                // A year of 0 or less and an empty age are turned into null so filterNotNull drops
                // them. Empty kind or status labels are kept.
                Text(listOf(t.kindLabel, t.statusLabel, t.year.takeIf { it > 0 }, t.age.ifEmpty { null }).filterNotNull().joinToString(" · "), color = p.tx2)
                if (t.score > 0) Text("★ ${t.score}", color = p.yellow)
                // The duration part is appended only when positive. For example, 12 episodes on
                // the site, a total of 0 and 24 minutes give "Эпизоды: 12 / ? · 24 мин".
                Text("Эпизоды: ${t.episodesOnSite} / ${if (t.episodes > 0) t.episodes else "?"}" + if (t.duration > 0) " · ${t.duration} мин" else "", color = p.tx2)
                Text(t.genres.joinToString(", "), color = p.tx2)
                if (t.studios.isNotEmpty()) Text("Студия: " + t.studios.joinToString(", "), color = p.tx3)
                pg.nextEpisode?.let { Text("Серия ${it.n} — ${time(it.at)}", color = p.green) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (pg.seasons.isNotEmpty()) {
                        // The label uses the season whose id equals this page's id. If none
                        // matches, it reads just "Сезон ".
                        PopupMenu("Сезон ${pg.seasons.firstOrNull { it.id == id }?.n ?: ""}") { SeasonItems(pg, id)(it) }
                    }
                    if (hist != null) Pill("Продолжить: серия ${hist.ep}") { resume(pg, hist) }
                }
                // me?.statusOf(id) serves as the fallback status until state loads. The status
                // choices are key-title pairs from the account's lists, and the list is empty when
                // no one is signed in.
                ListControls(id, state, me?.statusOf(id), me?.lists?.map { it.key to it.title }.orEmpty()) { state = it }
            }
        }
        Text(t.description, color = p.tx)
        // With no dub at all, the episode block is skipped. Picking a dub sets trId, which selects
        // tr on the next composition.
        if (tr != null) Episodes(pg, tr, hist) { trId = it }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            for (s in t.screenshots) Img(s, Modifier.size(320.dp, 180.dp), 10.dp)
        }
        if (pg.related.isNotEmpty()) CardRow("Связанное", pg.related) { it.relation }
        if (pg.similar.isNotEmpty()) CardRow("Похожее", pg.similar)
        if (pg.characters.isNotEmpty()) Section("Персонажи") {
            for (c in pg.characters) Column(Modifier.width(110.dp)) {
                Img(c.image, Modifier.size(110.dp), 55.dp)
                Text(c.name, color = p.tx, maxLines = 2)
                if (c.main) Text("Главный", color = p.tx3, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (pg.videos.isNotEmpty()) Section("Видео") {
            for (v in pg.videos) {
                val (src, _) = rememberHover()
                // The video URL goes through abs and then the desktop browser. Any failure, for
                // example when browsing is unsupported, is swallowed by runCatching.
                Column(Modifier.width(240.dp).tap(src) { runCatching { Desktop.getDesktop().browse(URI(abs(v.url))) } }) {
                    Img(v.image, Modifier.size(240.dp, 135.dp), 10.dp)
                    Text(v.title, color = p.tx)
                }
            }
        }
        // Chat only learns whether someone is signed in, which decides whether a send box is
        // shown.
        Chat(id, me != null)
    }
}

/** The list status and score; signed out, a way to the Account tab. */
@Composable
private fun ListControls(id: Int, state: TitleState?, fallback: String?, statuses: List<Pair<String, String>>, onState: (TitleState) -> Unit) {
    val p = AP.c
    // The sign-in pill replaces the controls only once state has loaded and says signed out. While
    // state is still null, the controls show using the fallback status.
    if (state != null && !state.signedIn) return Pill("Войти, чтобы добавить в список") { Nav.tab(Screen.Account) }
    val scope = rememberCoroutineScope()
    var err by remember(id) { mutableStateOf<String?>(null) }
    // The loaded list status wins; before state arrives, the account's own record is used.
    val cur = state?.list?.status ?: fallback
    fun save(status: String?, score: Int? = null) {
        scope.launch {
            try {
                val a = Api.setList(id, status, score)
                // The server's reply is authoritative: a null state means the title left the list,
                // so list becomes null. With no earlier state, a signed-in TitleState is built.
                // Account.refresh then brings the account's statuses up to date.
                onState((state ?: TitleState(true)).copy(list = a.state?.let { ListEntry(it, a.score) }))
                err = null
                Account.refresh()
            } catch (e: IOException) {
                // Only IOException is caught; its message is shown in red beside the controls and
                // cleared by the next successful save.
                err = e.message
            }
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        PopupMenu(statuses.firstOrNull { it.first == cur }?.second ?: "Добавить в список") { m ->
            for ((k, label) in statuses) Item(m, label, k == cur) { save(k) }
            if (cur != null) Item(m, "Убрать из списка", false) { save(null) }
        }
        // The score menu exists only once the title has a status. Scores run 10 down to 1, and
        // each pick saves the current status again together with the score.
        if (cur != null) PopupMenu(state?.list?.score?.takeIf { it > 0 }?.let { "Оценка: $it" } ?: "Оценить") { m ->
            for (s in 10 downTo 1) Item(m, "$s", state?.list?.score == s) { save(cur, s) }
        }
        err?.let { Text(it, color = p.red) }
    }
}

/** The dub menu, its parts, the range menu of a long part and the episodes. */
@Composable
private fun Episodes(pg: TitlePage, tr: Translation, hist: Card?, onDub: (Int) -> Unit) {
    val p = AP.c
    // The starting part is the history's part if this dub has it, otherwise the first part other
    // than "0", otherwise the first part, otherwise "". It is recomputed only when the title or
    // dub changes.
    var part by remember(pg.title.id, tr.id) {
        mutableStateOf(tr.seasons.firstOrNull { it.season == hist?.s }?.season ?: tr.seasons.firstOrNull { it.season != "0" }?.season ?: tr.seasons.firstOrNull()?.season ?: "")
    }
    val eps = tr.seasons.firstOrNull { it.season == part }?.episodes.orEmpty()
    // Splits the part into blocks of 50 episode indices. For example, 120 episodes give (0,49),
    // (50,99) and (100,119); 50 or fewer give a single range, and then no range menu appears.
    val rs = ranges(eps.size)
    // An index into rs, reset to 0 whenever the part changes.
    val range = remember(pg.title.id, tr.id, part) { mutableStateOf(0) }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Серии", color = p.tx, style = MaterialTheme.typography.headlineMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            PopupMenu(tr.name, Glyphs.Voice) { m ->
                for (o in pg.translations) Item(m, o.name, o.id == tr.id, "${o.lastEpisode} эп.") { onDub(o.id) }
            }
            for (s in tr.seasons) Chip(if (s.season == "0") "Спешлы" else "Часть ${s.season}", s.season == part) { part = s.season }
            if (rs.size > 1) {
                // The label uses the episode numbers at both ends of the range, not list indices.
                val (a, b) = rs[range.value.coerceIn(rs.indices)]
                PopupMenu("Серии ${eps[a].n}–${eps[b].n}") { RangeItems(rs, eps, range.value, range)(it) }
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // When rs has no entry at the index, the whole part is shown. For an empty part, (0,
            // -1) gives an empty subList.
            val (a, b) = rs.getOrNull(range.value) ?: (0 to eps.lastIndex)
            for (e in eps.subList(a, b + 1)) {
                // A chip is highlighted only when both its episode number and the current part
                // match the history.
                Chip(if (e.title.isEmpty()) "${e.n}" else "${e.n} · ${e.title}", hist?.ep == e.n && hist.s == part) { watch(pg, tr, part, e.n) }
            }
        }
    }
}

/** The title's discussion: polled every few seconds while the page is open. */
@Composable
private fun Chat(id: Int, signedIn: Boolean) {
    val p = AP.c
    var msgs by remember(id) { mutableStateOf(listOf<ChatMsg>()) }
    var here by remember(id) { mutableStateOf(0) }
    var poke by remember(id) { mutableStateOf(0) }
    var text by remember(id) { mutableStateOf("") }
    var err by remember(id) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Restarting the effect through poke makes a poll happen right away, for example after sending
    // a message.
    LaunchedEffect(id, poke) {
        while (true) {
            // Asks only for messages after the last id held, or 0 when there are none. New
            // messages are appended and any id listed in deleted is removed from the whole list. A
            // failed poll is ignored, and the next one comes 4 s later.
            runCatching { Api.chat(id, msgs.lastOrNull()?.id ?: 0) }.onSuccess { c ->
                msgs = (msgs + c.items).filter { it.id !in c.deleted }
                here = c.here
            }
            delay(4_000)
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Обсуждение · здесь $here", color = p.tx, style = MaterialTheme.typography.headlineMedium)
        for (m in msgs) Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Img(m.avatar, Modifier.size(36.dp), 18.dp)
            Column {
                Text("${m.name}${if (m.own) " (вы)" else ""} · ${time(m.at)}", color = if (m.own) p.blue else p.tx2, style = MaterialTheme.typography.bodySmall)
                m.reply?.let { Text("↪ ${it.name}: ${it.text}", color = p.tx3, style = MaterialTheme.typography.bodySmall) }
                Text(m.text, color = p.tx)
            }
        }
        if (!signedIn) Text("Войдите, чтобы писать в обсуждении", color = p.tx3)
        else Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(text, { text = it }, Modifier.width(480.dp), placeholder = { Text("Сообщение") })
            Pill("Отправить") {
                scope.launch {
                    try {
                        // The draft is cleared only after a successful send. On IOException the
                        // text stays in the field and the error is shown below.
                        Api.chatSend(id, text)
                        text = ""
                        err = null
                        poke++
                    } catch (e: IOException) {
                        err = e.message
                    }
                }
            }
        }
        err?.let { Text(it, color = p.red) }
    }
}
