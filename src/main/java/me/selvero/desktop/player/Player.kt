package me.selvero.desktop.player

import com.sun.jna.Pointer
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import me.selvero.desktop.data.Account
import me.selvero.desktop.data.Api
import me.selvero.desktop.data.Kodik
import me.selvero.desktop.data.Paths
import me.selvero.desktop.data.Prefs
import me.selvero.desktop.data.Quality
import me.selvero.desktop.data.TitlePage
import me.selvero.desktop.data.Translation
import me.selvero.desktop.data.AppScope

/**
 * Встроенный плеер на libmpv: рисует в окно по wid, интерфейс — ui.lua,
 * обмен с ним идёт через script-message.
 */
object Player {

    // Состояние для UI.
    val now = MutableStateFlow<Now?>(null)
    val error = MutableStateFlow<String?>(null)
    val sources = MutableStateFlow(listOf<Int>())     // высоты доступных источников
    val source = MutableStateFlow(0)                  // текущая высота

    // Обратные вызовы для окна (по сообщениям из ui.lua).
    var onToggleFullscreen: () -> Unit = {}
    var onBack: () -> Unit = {}

    // Один контекст libmpv на приложение.
    @Volatile
    private var ctx: Pointer? = null

    // Серии текущей сессии.
    private var page: TitlePage? = null
    private var list: List<Spot> = emptyList()
    private var index = 0

    /** Позиция старта: >0 — перемотать после загрузки, <0 — взять из истории. */
    private var startAt = -1
    private var qualities: List<Quality> = emptyList()
    private var pending = false  // prepare пришёл раньше attach
    @Volatile
    private var pos = 0.0
    @Volatile
    private var dur = 0.0
    private var lastReport = 0L

    internal var events: Thread? = null

    // Шейдеры Anime4K и ArtCNN, разворачиваемые из ресурсов.
    private val SHADERS = listOf(
        "Anime4K_Clamp_Highlights.glsl",
        "Anime4K_Restore_CNN_Soft_S.glsl",
        "Anime4K_Restore_CNN_Soft_M.glsl",
        "Anime4K_Restore_CNN_Soft_L.glsl",
        "Anime4K_Restore_CNN_Soft_VL.glsl",
        "Anime4K_Upscale_CNN_x2_S.glsl",
        "Anime4K_Upscale_CNN_x2_M.glsl",
        "Anime4K_Upscale_CNN_x2_L.glsl",
        "Anime4K_Upscale_CNN_x2_VL.glsl",
        "Anime4K_Upscale_Denoise_CNN_x2_VL.glsl",
        "Anime4K_AutoDownscalePre_x2.glsl",
        "Anime4K_AutoDownscalePre_x4.glsl",
        "ArtCNN_C4F32_DS.glsl",
        "ArtCNN_C4F32_DN.glsl",
        "ArtCNN_C4F16_DS.glsl",
        "ArtCNN_C4F16.glsl",
    )

    // Файлы для libmpv (ui.lua, шрифт Inter, набор шейдеров). Лежат в ресурсах
    // JAR и лениво разворачиваются в каталог данных при первом обращении.
    private val dir: File by lazy {
        val d = File(Paths.data, "mpv")
        d.mkdirs()
        val items = buildList {
            add("mpv/ui.lua" to "ui.lua")
            add("fonts/Inter.ttf" to "fonts/Inter.ttf")
            for (s in SHADERS) add("anime4k/$s" to "anime4k/$s")
        }
        for ((res, name) in items) {
            val out = File(d, name)
            val bytes = Player::class.java.getResourceAsStream("/$res")?.use { it.readBytes() } ?: continue
            // Перезаписываем, только когда содержимое отличается.
            if (!out.isFile || out.length() != bytes.size.toLong() || !out.readBytes().contentEquals(bytes)) {
                out.parentFile.mkdirs()
                out.writeBytes(bytes)
            }
        }
        d
    }

    // Доступность определяется по загруженной библиотеке.
    private val lib get() = MpvLoader.lib
    val available: Boolean get() = lib != null

    /** Выбрать серию; если плеер уже создан — сразу открыть её. */
    fun prepare(p: TitlePage, tr: Translation, season: String, ep: Int, from: Int = -1) {
        page = p
        list = spots(tr)
        val i = list.indexOfFirst { it.season == season && it.ep.n == ep }
        // If the season does not match, the first spot with the same episode number in any season
        // is taken, otherwise index 0. With an empty list nothing is published or opened.
        index = if (i >= 0) i else list.indexOfFirst { it.ep.n == ep }.coerceAtLeast(0)
        Prefs.voice = tr.name
        startAt = from
        list.getOrNull(index)?.let { now.value = Now(p.title.id, p.title.title, it, index, list.size) }
        // Without a context the open is deferred until attach.
        if (ctx != null) AppScope.launch { open() } else pending = true
    }

    private fun cmd(vararg a: String) {
        val c = ctx ?: return
        val l = lib ?: return
        // Arguments are passed as a null-terminated array with reply id 0. Without a context or
        // library the call does nothing.
        l.mpv_command_async(c, 0, arrayOf(*a, null))
    }

    /** Создаёт libmpv и встраивает его в окно wid. */
    @Synchronized
    fun attach(wid: Long) {
        // A second attach is ignored. The method is synchronized on the same lock the event loop
        // uses on SHUTDOWN.
        if (ctx != null) return
        val l = lib ?: run {
            error.value = "Не найден видеодвижок (libmpv): ${MpvLoader.error}"
            return
        }
        // libmpv требует числовую C-локаль.
        cNumericLocale()
        val c = l.mpv_create()
        if (c == null) {
            error.value = "Не удалось запустить плеер"
            return
        }
        // The context is stored before initialization, and on failure below it is destroyed right
        // here because no event thread owns it yet.
        ctx = c
        val d = dir
        val shaderCache = File(Paths.data, "shader-cache").apply { mkdirs() }

        // Опции задаются до mpv_initialize.
        val opts = linkedMapOf(
            "wid" to "$wid",
            "config" to "no",
            "terminal" to "no",
            "msg-level" to "all=warn",
            "load-scripts" to "no",
            "ytdl" to "no",
            "load-stats-overlay" to "no",
            "load-osd-console" to "no",
            "load-select" to "no",
            "load-auto-profiles" to "no",
            "vo" to "gpu-next",
            "hwdec" to "auto-safe",
            "gpu-sw" to "yes",
            "scale" to "ewa_lanczossharp",
            "cscale" to "ewa_lanczossharp",
            "dscale" to "mitchell",
            "linear-downscaling" to "yes",
            "sigmoid-upscaling" to "yes",
            "correct-downscaling" to "yes",
            "deband" to "yes",
            "deband-iterations" to "2",
            "deband-threshold" to "35",
            "deband-range" to "16",
            "deband-grain" to "5",
            "dither-depth" to "auto",

            "idle" to "yes",
            "force-window" to "yes",
            "keep-open" to "yes",
            "osc" to "no",
            "osd-bar" to "no",
            "input-default-bindings" to "no",
            "input-vo-keyboard" to "yes",
            "input-cursor" to "yes",
            "window-dragging" to "no",
            "input-cursor-passthrough" to "yes",
            "cursor-autohide" to "2500",
            "background-color" to "#000000",

            "cache" to "yes",
            "demuxer-max-bytes" to "500MiB",
            "demuxer-readahead-secs" to "300",
            "network-timeout" to "25",
            "user-agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/129.0 Safari/537.36",
            "http-header-fields" to "Referer: https://kodik.info/",
            "osd-fonts-dir" to File(d, "fonts").absolutePath,
            "osd-font" to "Inter",
            "volume" to "${Prefs.volume}",
            "volume-max" to "130",
            "scripts" to File(d, "ui.lua").absolutePath,
            "log-file" to File(Paths.data, "mpv.log").absolutePath,
            // Кэш скомпилированных шейдеров между запусками.
            "gpu-shader-cache" to "yes",
            "gpu-shader-cache-dir" to shaderCache.absolutePath,
        )
        // linkedMapOf keeps insertion order. Return codes of individual options are ignored.
        for ((k, v) in opts) l.mpv_set_option_string(c, k, v)

        if (l.mpv_initialize(c) < 0) {
            l.mpv_terminate_destroy(c)
            ctx = null
            error.value = "Не удалось запустить плеер"
            return
        }

        // Следим за позицией и длительностью (формат double).
        listOf("time-pos", "duration").forEachIndexed { i, p -> l.mpv_observe_property(c, i + 1L, p, MpvEvents.FORMAT_DOUBLE) }

        // A daemon thread does not keep the JVM alive. It owns the context until SHUTDOWN.
        events = Thread({ loop(c) }, "mpv-events").apply { isDaemon = true; start() }

        // Начальные настройки для ui.lua.
        cmd(
            "script-message", "ap-init",
            File(d, "anime4k").absolutePath.replace('\\', '/'),
            Prefs.quality,
            if (Prefs.autoNext) "1" else "0",
            if (Prefs.autoSkip) "1" else "0",
        )
        cmd(
            "script-message", "ap-prefs", Prefs.style,
            if (Prefs.normalize) "1" else "0",
            if (Prefs.skipEnd) "1" else "0",
            Prefs.speed,
        )
        // The deferred open is sent after the init messages.
        if (pending) {
            pending = false
            AppScope.launch { open() }
        }
    }

    /**
     * Report runs before now is cleared below, because report reads the current episode from now.
     * The position of the ended session doesn't carry into the next one.
     */
    fun detach() {
        report()
        pos = 0.0
        val c = ctx ?: return
        // ctx is cleared first so cmd stops sending. That is why quit goes straight through lib.
        ctx = null
        now.value = null
        // Контекст освобождает поток событий после SHUTDOWN.
        lib?.mpv_command_async(c, 0, arrayOf("quit", null))
    }

    fun setFullscreen(on: Boolean) = cmd("script-message", "ap-fs", if (on) "1" else "0")

    fun setPicture(q: String) = cmd("script-message", "ap-setq", q)

    fun setStyle(st: String) =
        cmd(
            "script-message", "ap-prefs", st,
            if (Prefs.normalize) "1" else "0",
            if (Prefs.skipEnd) "1" else "0",
            Prefs.speed,
        )

    private fun meta() {
        val p = page ?: return
        val cur = list.getOrNull(index) ?: return
        val next = list.getOrNull(index + 1)
        val badge = when {
            cur.season == "0" -> "Спешл · "
            // «Часть N» — только если в списке есть и другие части.
            cur.season.isNotEmpty() && cur.season != "1" && list.any { it.season != cur.season } -> "Часть ${cur.season} · "
            else -> ""
        }
        val sub = badge + "Серия ${cur.ep.n}" +
            (if (cur.ep.title.isNotEmpty()) " · ${cur.ep.title}" else "") +
            " · ${cur.tr.name}"
        val nextName = next?.let { "Серия ${it.ep.n}" + (if (it.ep.title.isNotEmpty()) " · ${it.ep.title}" else "") } ?: ""
        cmd("script-message", "ap-meta", p.title.title, sub, if (next != null) "1" else "0", nextName)

        // Список озвучек; если свежие не все, они помечаются флагом.
        val trs = p.translations
        val newest = newestTranslation(trs)
        // Freshness flags are sent only when at least one voice is not among the newest.
        val dup = trs.count { it.isNewest(trs) } < trs.size
        val sorted = trs.sortedWith(compareByDescending<Translation> { it.lastEpisode }.thenByDescending { it.id })
        cmd(
            "script-message", "ap-voices",
            sorted.joinToString("\u001e") { t ->
                val eps = t.lastEpisode.takeIf { it > 0 } ?: t.seasons.sumOf { it.episodes.size }
                "${t.id}\u001f${t.name}\u001f$eps\u001f${if (dup && newest != null && t.isNewest(trs)) "1" else "0"}"
            },
            "${cur.tr.id}",
        )

        sendEpisodes(cur.season, cur.ep.n)
    }

    /** Список серий текущей части + кнопки частей — для панели. */
    private fun sendEpisodes(part: String, cur: Int) {
        val spot = list.getOrNull(index) ?: return
        val s = spot.tr.seasons.firstOrNull { it.season == part }
        val parts = spot.tr.seasons.map { it.season }
            .sortedBy { it.toIntOrNull() ?: 99 }
        cmd(
            "script-message", "ap-episodes",
            (s?.episodes ?: emptyList()).joinToString("\u001e") { e ->
                "${e.n}\u001f${e.title.replace('\u001e', ' ').replace('\u001f', ' ')}"
            },
            part,
            if (cur > 0) "$cur" else "",
            parts.joinToString("\u001e") { "$it\u001f${if (it == "0") "Спешлы" else "Часть $it"}" },
        )
    }

    /** Запускает текущую серию. Держит позицию, если это просто смена источника. */
    internal suspend fun open(keepPos: Boolean = false, want: Int = 0) {
        val p = page ?: return
        val spot = list.getOrNull(index) ?: return
        if (ctx == null) {
            pending = true
            return
        }

        // Progress of the previous episode is saved before now is replaced on the next line, since
        // report reads its episode from now.
        if (!keepPos) report()
        now.value = Now(p.title.id, p.title.title, spot, index, list.size)
        meta()
        // Показать загрузку сразу, не дожидаясь источников.
        cmd("script-message", "ap-loading", "1")

        if (!keepPos) {
            pos = 0.0
            dur = 0.0
            if (startAt < 0) {
                // Позиция из истории аккаунта, если она на этой же серии и не
                // у самого конца; иначе — сохранённая локально.
                val hist = runCatching { Api.state(p.title.id).history }.getOrNull()
                // History wins only for the same season and episode, past 5 s, and with either an
                // unknown duration (0) or more than 30 s left. At pos 1420 of 1440 only 20 s
                // remain, so the local position is used.
                startAt = if (hist != null
                    && hist.ep == spot.ep.n
                    && hist.s == spot.season
                    && hist.pos > 5
                    && (hist.dur == 0 || hist.dur - hist.pos > 30)
                ) {
                    hist.pos
                } else {
                    Prefs.position(p.title.id, spot.season, spot.ep.n)
                }
            }
            // When only the source changes, the earlier quality list is reused without a new
            // request.
            qualities = try {
                Kodik.qualities(spot.ep.link)
            } catch (e: Throwable) {
                cmd("script-message", "ap-msg", e.message ?: "Серия недоступна")
                return
            }
        }
        // With no qualities nothing is loaded.
        if (qualities.isEmpty()) return

        // Явная высота (want) или сохранённая: берём ближайшую не выше,
        // иначе последнюю из списка.
        val wanted = if (want > 0) want else Prefs.source
        // Picks the last entry in list order whose height is not above the wanted one. With
        // heights 360, 480, 720 in that order, a wanted 600 gives 480, and a wanted 240 matches
        // nothing and falls back to 720.
        val q = qualities.lastOrNull { it.height <= wanted } ?: qualities.last()
        sources.value = qualities.map { it.height }
        source.value = q.height
        // Доступные высоты и текущую — Lua рисует список для выбора сам.
        cmd("script-message", "ap-sources", qualities.joinToString(",") { "${it.height}" }, "${q.height}")
        cmd("loadfile", q.url, "replace")

        // History is posted only for a fresh open, and failures are ignored.
        if (!keepPos) AppScope.launch { runCatching { Api.history(p.title.id, spot.ep.n, spot.season, spot.tr.id, 0, 0) } }
        // Опенинг и концовка серии — для автопропуска в ui.lua.
        if (!keepPos) AppScope.launch {
            runCatching { Api.skip(p.title.id, spot.ep.n) }.onSuccess { t ->
                cmd("script-message", "ap-skip", t.op?.joinToString(",").orEmpty(), t.ed?.joinToString(",").orEmpty())
            }
        }
    }

    fun next() {
        if (index >= list.lastIndex) return
        // startAt 0 starts from the beginning with no history lookup, while jump uses -1 to
        // consult history.
        index++
        startAt = 0
        AppScope.launch { open() }
    }

    fun prev() {
        if (index <= 0) return
        index--
        startAt = 0
        AppScope.launch { open() }
    }

    fun jump(i: Int) {
        if (i !in list.indices || i == index) return
        index = i
        startAt = -1
        AppScope.launch { open() }
    }

    fun switchSource(h: Int) {
        Prefs.source = h
        // Prefs.source is saved so later episodes prefer this height. The position is carried into
        // the reload.
        startAt = pos.toInt()
        AppScope.launch { open(true, h) }
    }

    /** Сменить озвучку, по возможности на той же серии и позиции. */
    fun switchVoice(trId: Int) {
        val p = page ?: return
        val cur = list.getOrNull(index) ?: return
        val nt = p.translations.firstOrNull { it.id == trId } ?: return
        // Fallbacks in order: same part and episode, the episode in any part, the first
        // non-special part, the first part.
        val s = nt.seasons.firstOrNull { it.season == cur.season && it.episodes.any { e -> e.n == cur.ep.n } }
            ?: nt.seasons.firstOrNull { it.episodes.any { e -> e.n == cur.ep.n } }
            ?: nt.seasons.firstOrNull { it.season != "0" }
            ?: nt.seasons.firstOrNull()
            ?: return
        val ep = if (s.episodes.any { it.n == cur.ep.n }) cur.ep.n
        else s.episodes.first().n
        // The position is carried over only when the same episode number exists in the new voice.
        prepare(p, nt, s.season, ep, if (s.episodes.any { it.n == cur.ep.n }) pos.toInt() else -1)
    }

    // Ввод мыши и клавиатуры — командами mpv.
    fun mouseMove(x: Int, y: Int) = cmd("mouse", "$x", "$y")
    fun mouseButton(down: Boolean) = cmd(if (down) "keydown" else "keyup", "MBTN_LEFT")
    fun mouseLeave() = cmd("script-message", "ap-leave")
    fun wheel(up: Boolean) = cmd("keypress", if (up) "WHEEL_UP" else "WHEEL_DOWN")
    fun key(name: String) = cmd("keypress", name)
    fun togglePause() = cmd("cycle", "pause")
    fun seek(d: Int) = cmd("seek", "$d", "relative+exact")
    fun volume(d: Int) = cmd("add", "volume", "$d")

    private fun report(force: Boolean = true) {
        val p = page ?: return
        val spot = now.value?.spot ?: return
        // Positions under 3 s are not saved.
        if (pos < 3) return
        val t = System.currentTimeMillis()
        // Periodic reports from time-pos are throttled to one per 15 s, while forced reports
        // always go through.
        if (!force && t - lastReport < 15_000) return
        lastReport = t
        val ps = pos.toInt()
        val ds = dur.toInt()
        // Within 30 s of the end the local position is saved as 0, so the episode reopens from the
        // start. With a 1440 s duration and position 1420, 0 is stored, while the server still
        // gets 1420 and 1440.
        Prefs.position(p.title.id, spot.season, spot.ep.n, if (ds > 0 && ds - ps < 30) 0 else ps)
        // Server progress is sent only when signed in.
        if (Account.me.value != null) AppScope.launch {
            runCatching { Api.history(p.title.id, spot.ep.n, spot.season, spot.tr.id, ps, ds) }
        }
    }

    private fun loop(c: Pointer) {
        val l = lib ?: return
        while (true) {
            // A timeout of -1 blocks until the next event.
            val e = MpvEvent(l.mpv_wait_event(c, -1.0))
            when (e.eventId) {
                MpvEvents.SHUTDOWN -> {
                    // Сбросить ctx под тем же локом, что берёт attach.
                    synchronized(this) { if (ctx == c) ctx = null }
                    // The context is destroyed here on the event thread, after SHUTDOWN. Detach
                    // only sends quit.
                    l.mpv_terminate_destroy(c)
                    Account.refresh()
                    return
                }
                MpvEvents.END_FILE -> {
                    val ef = e.data?.let { MpvEndFile(it) } ?: continue
                    // Ошибка загрузки — пробуем источник ниже текущего.
                    if (ef.reason == MpvEvents.END_ERROR) {
                        // Tries the next lower height in list order, keeping the current position.
                        // When no lower height exists, only a message is shown.
                        val lower = qualities.lastOrNull { it.height < source.value }
                        if (lower != null) {
                            startAt = pos.toInt()
                            AppScope.launch { open(true, lower.height) }
                        } else {
                            cmd("script-message", "ap-msg", "Не удалось загрузить серию. Проверьте соединение")
                        }
                    }
                }
                MpvEvents.FILE_LOADED -> { // возобновить на нужной секунде.
                    // startAt is reset so a later load of the same episode does not seek again.
                    if (startAt > 0) cmd("seek", "$startAt", "absolute+exact")
                    startAt = 0
                }
                MpvEvents.CLIENT_MESSAGE -> { // сообщения от ui.lua.
                    // Handlers below run on the event thread.
                    val args = e.data?.let { MpvClientMessage(it) }?.list() ?: continue
                    when (args.firstOrNull()) {
                        "ap-next" -> next()
                        "ap-jump" -> {
                            // Переход по части и номеру серии.
                            val part = args.getOrNull(1) ?: ""
                            // A missing or non-numeric episode becomes 0.
                            val ep = args.getOrNull(2)?.toIntOrNull() ?: 0
                            val j = list.indexOfFirst { it.season == part && it.ep.n == ep }
                            if (j >= 0) {
                                index = j
                                startAt = -1
                                AppScope.launch { open() }
                            }
                        }
                        // Сменить часть — отправить её список серий.
                        "ap-part" -> args.getOrNull(1)?.let { sendEpisodes(it, 0) }
                        "ap-source" -> args.getOrNull(1)?.toIntOrNull()?.let { switchSource(it) }
                        "ap-voice" -> args.getOrNull(1)?.toIntOrNull()?.let { switchVoice(it) }
                        "ap-quality" -> args.getOrNull(1)?.let { Prefs.quality = it }
                        "ap-style" -> args.getOrNull(1)?.let { Prefs.style = it }
                        // Переключатели Lua меняет сам — здесь они только запоминаются.
                        "ap-autonext" -> Prefs.autoNext = args.getOrNull(1) == "1"
                        "ap-autoskip" -> Prefs.autoSkip = args.getOrNull(1) == "1"
                        "ap-norm" -> Prefs.normalize = args.getOrNull(1) == "1"
                        "ap-skipend" -> Prefs.skipEnd = args.getOrNull(1) == "1"
                        "ap-speed" -> args.getOrNull(1)?.let { Prefs.speed = it }
                        "ap-toggle-fs" -> onToggleFullscreen()
                        "ap-back" -> onBack()
                        "ap-volume" -> args.getOrNull(1)?.toIntOrNull()?.let { Prefs.volume = it }
                    }
                }
                MpvEvents.PROPERTY_CHANGE -> {
                    val pr = e.data?.let { MpvEventProperty(it) } ?: continue
                    // Values in other formats are ignored, so pos and dur keep their last values.
                    val v = if (pr.format == MpvEvents.FORMAT_DOUBLE) pr.data?.getDouble(0) else null
                    when (pr.name) {
                        // Позиция уже закрытой сессии не считается.
                        "time-pos" -> if (v != null && ctx == c) {
                            pos = v
                            report(false)
                        }
                        "duration" -> if (v != null) dur = v
                    }
                }
            }
        }
    }
}

/**
 * Pick which dub a title opens into. Order: (1) the dub whose id is [want], when
 * want > 0; (2) else the dub named as the saved voice, if it is a newest one;
 * (3) else the newest dub.
 *
 * A dub counts as "newest" when its last season and last episode match those of
 * [newestTranslation]. null on an empty list.
 */
internal fun pickTranslation(trs: List<Translation>, want: Int): Translation? {
    // Requested dub by id; want>0 required, so a 0 never selects a row.
    trs.firstOrNull { it.id == want && want > 0 }
        ?.let { return it }
    // An empty list returns null here. Otherwise best is the fallback when no saved voice matches.
    val best = newestTranslation(trs) ?: return null
    // The saved voice, but only if it is newest; otherwise the newest dub.
    return trs.firstOrNull { it.name == Prefs.voice && it.isNewest(trs) }
        ?: best
}

/** the dub that aired the furthest release point: newest season, then newest
 *  episode within it, then the most episodes overall. null on an empty list. */
internal fun newestTranslation(trs: List<Translation>): Translation? =
    trs.maxWithOrNull(compareBy({ it.lastSeason }, { it.lastEpisode }, { t -> t.seasons.sumOf { s -> s.episodes.size } }))

// the newest point aired is this dub's (a tie when several dubs carry the same thing)
internal fun Translation.isNewest(trs: List<Translation>): Boolean {
    // An empty list means no dub is newest.
    val best = newestTranslation(trs) ?: return false
    // Only season and episode are compared, not episode count, so several dubs can tie here even
    // though newestTranslation returns just one of them.
    return best.lastSeason == lastSeason && best.lastEpisode == lastEpisode
}

// the ordered playable lineup for a dub; season "0" goes last
internal fun spots(tr: Translation): List<Spot> =
    tr.seasons.sortedBy { it.season == "0" }.flatMap { s -> s.episodes.map { Spot(s.season, it, tr) } }
