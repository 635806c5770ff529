/*
 * Wraps the site's JSON API around one shared OkHttp client. Each endpoint method builds either a
 * GET URL from query parameters or a POST with a JSON body against BASE. It sends the request
 * through call, which runs ApiCallBody on the IO dispatcher, then decodes the text with the
 * lenient json instance into the caller's type. Non-success responses surface as ApiError and
 * transport failures as IOException. Title pages are kept in a per-id timestamped map, so repeat
 * requests within FRESH_TTL_MS skip the network.
 */
package me.selvero.desktop.data

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Current desktop app version. */
const val APP_VERSION = "1.0.5"
val SITE = System.getProperty("animeplus.site") ?: "https://anime-site.example"

/** Relative URLs are resolved against the site; protocol-relative ones get https. */
fun abs(u: String): String =
    if (u.isEmpty() || u.startsWith("http")) u
    else if (u.startsWith("//")) "https:$u" else "$SITE$u"

/** Клиент JSON-API сайта. */
object Api {
    /**
     * Read once when Api is first used, and prefixed to every request path in get and post.
     */
    private val BASE = System.getProperty("animeplus.site") ?: "https://site.example"

    /** Время, в течение которого страница тайтла берётся из кэша. */
    internal const val FRESH_TTL_MS = 300_000L

    /**
     * Unknown keys are ignored, and nulls or invalid values for fields with defaults fall back to
     * those defaults. Null properties are left out when encoding, while defaults are written.
     */
    val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        explicitNulls = false
        encodeDefaults = true
    }

    private val JSON = "application/json; charset=utf-8".toMediaType()
    /**
     * The interceptor sets this on every request with header(), replacing any User-Agent the
     * request already had.
     */
    const val UA = "AnimePlus-Desktop/$APP_VERSION"

    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .cookieJar(Session)
        .addInterceptor { chain ->
            // User-Agent задаётся для каждого запроса
            chain.proceed(chain.request().newBuilder().header("User-Agent", UA).build())
        }
        .build()

    /**
     * Maps a title id to the time it was stored, in ms, and the page. Entries are only overwritten
     * here.
     */
    private val titles = ConcurrentHashMap<Int, Pair<Long, TitlePage>>()

    /** Текст из поля error ответа, иначе общий текст по коду → ApiError. */
    internal fun error(code: Int, body: String): ApiError {
        // If the body is not JSON, lacks "error", or "error" is not a primitive, the result is
        // null and the fallback applies. For example, 503 gives the unavailable text and 404 gives
        // "Ошибка сервера 404".
        val msg = runCatching { json.parseToJsonElement(body).jsonObject["error"]?.jsonPrimitive?.contentOrNull }
            .getOrNull() ?: if (code >= 500) "Сервер временно недоступен" else "Ошибка сервера $code"
        return ApiError(msg, code)
    }

    /** Выполняет запрос на IO-диспетчере и возвращает тело ответа. */
    internal suspend fun call(req: Request): String = withContext(Dispatchers.IO) { ApiCallBody(req)() }

    /**
     * Parameters with empty values are skipped, so optional filters such as an empty kind never
     * reach the URL. reified lets decodeFromString know T.
     */
    private suspend inline fun <reified T> get(path: String, params: Map<String, String>): T {
        val url = "$BASE$path".toHttpUrl().newBuilder()
            .apply { params.forEach { (k, v) -> if (v.isNotEmpty()) addQueryParameter(k, v) } }
            .build()
        return json.decodeFromString<T>(call(Request.Builder().url(url).build()))
    }

    /**
     * The path may already carry the query, as in "?a=login". The body is the JSON object's text.
     */
    private suspend inline fun <reified T> post(path: String, body: JsonObject): T =
        json.decodeFromString<T>(
            call(
                Request.Builder()
                    .url("$BASE$path")
                    .header("Origin", BASE)
                    .post(body.toString().toRequestBody(JSON))
                    .build()
            )
        )

    // ── броузинг ───────────────────────────────────────────────
    suspend fun home(): Home = get("/api/app.php", mapOf("a" to "home"))
    suspend fun filters(): Filters = get("/api/app.php", mapOf("a" to "filters"))
    suspend fun catalog(f: CatFilter, page: Int = 1): Catalog =
        get("/api/app.php", mapOf("a" to "catalog") + f.params(page))

    /**
     * Example: a page stored at 0 ms is returned from cache at 200 000 ms but refetched at 300 000
     * ms, because the age must be strictly below the TTL.
     */
    suspend fun title(id: Int, fresh: Boolean = false): TitlePage {
        // The return inside let exits title itself, since let is inline. fresh=true skips only
        // this read.
        if (!fresh) titles[id]?.let { (t, p) ->
            if (System.currentTimeMillis() - t < FRESH_TTL_MS) return p
        }
        val p: TitlePage = get("/api/app.php", mapOf("a" to "title", "id" to id.toString()))
        // The timestamp is taken after the fetch completes, so the TTL counts from arrival.
        titles[id] = System.currentTimeMillis() to p
        return p
    }

    /**
     * Returns the stored page regardless of age and never touches the network.
     */
    fun cached(id: Int): TitlePage? = titles[id]?.second

    suspend fun resolve(slug: String): Int =
        get<Resolved>("/api/app.php", mapOf("a" to "resolve", "slug" to slug)).id

    // ── состояние / сервисы ────────────────────────────────────
    suspend fun state(id: Int): TitleState =
        get("/api/app.php", mapOf("a" to "state", "id" to id.toString()))

    suspend fun skip(id: Int, ep: Int): SkipTimes =
        get("/api/skip.php", mapOf("id" to id.toString(), "ep" to ep.toString()))

    // ── аккаунт ────────────────────────────────────────────────
    suspend fun me(): Me = get("/api/app.php", mapOf("a" to "me"))

    suspend fun login(email: String, password: String): LoginAnswer =
        post("/api/auth.php?a=login", buildJsonObject { put("email", email); put("password", password) })

    suspend fun register(name: String, email: String, password: String): LoginAnswer =
        post("/api/auth.php?a=register", buildJsonObject {
            put("name", name); put("email", email); put("password", password); put("agree", true)
        })

    suspend fun logout(): JsonObject = post("/api/auth.php?a=logout", buildJsonObject {})

    /**
     * A null status is sent as an empty string. The "score" key is present only when score is
     * non-null.
     */
    suspend fun setList(id: Int, status: String?, score: Int? = null): ListAnswer =
        post("/api/list.php", buildJsonObject {
            put("id", id); put("status", status ?: "")
            if (score != null) put("score", score)
        })

    // ── расписание / уведомления ──────────────────────────────
    suspend fun schedule(): Schedule = get("/api/app.php", mapOf("a" to "schedule"))

    /**
     * An empty kind is dropped by get, so the request carries only a=list.
     */
    suspend fun notifications(kind: String = ""): NotifList =
        get("/api/notify.php", mapOf("a" to "list", "kind" to kind))

    /**
     * Each of these three calls returns the unread count from the Unread response.
     */
    suspend fun unread(): Int = get<Unread>("/api/notify.php", mapOf("a" to "count")).unread
    suspend fun markRead(): Int = post<Unread>("/api/notify.php?a=read", buildJsonObject {}).unread
    suspend fun deleteNotif(id: Long): Int =
        post<Unread>("/api/notify.php?a=delete", buildJsonObject { put("id", id) }).unread

    // ── чат (комната a<id>) ───────────────────────────────────
    suspend fun chat(id: Int, after: Long = 0): ChatList =
        get("/api/chat.php", mapOf("a" to "list", "room" to "a$id", "after" to if (after > 0) after.toString() else ""))

    /**
     * Uses the same "a<id>" room naming as chat.
     */
    suspend fun chatSend(id: Int, text: String): JsonObject =
        post("/api/chat.php?a=send", buildJsonObject { put("room", "a$id"); put("text", text) })

    /** Отправляет позицию просмотра серии. */
    suspend fun history(id: Int, ep: Int, s: String, tr: Int, pos: Int, dur: Int) {
        // The reply is decoded only to check it is valid JSON and is then discarded. HTTP or
        // network failures still throw.
        post<JsonObject>(
            "/api/history.php",
            buildJsonObject {
                // The episode source and translation go out under the short keys "s" and "t".
                put("id", id); put("ep", ep); put("s", s); put("t", tr)
                put("pos", pos); put("dur", dur)
            }
        )
    }

    suspend fun crash(text: String) {
        // The "[desktop] " prefix is added to every crash report.
        post<JsonObject>("/api/app.php?a=crash", buildJsonObject { put("text", "[desktop] $text") })
    }
}
