/*
 * Implements OkHttp's CookieJar over an in-memory list that is restored from disk once, when the
 * object initializes, and rewritten after each change. Responses replace stored cookies with the
 * same name, domain and path, and drop expired ones. Requests receive only matching, unexpired
 * cookies. All three public members are synchronized on the object, guarding the shared list.
 */
package me.selvero.desktop.data

import java.io.File

import kotlinx.serialization.builtins.ListSerializer

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** Persists the cookie jar to cookies.json so the session survives restarts. */
object Session : CookieJar {
    private val file: File = File(Paths.data, "cookies.json")
    private val jar = mutableListOf<Cookie>()

    init {
        // A missing or malformed file is ignored, leaving the jar empty; a failure partway keeps
        // cookies already added.
        runCatching {
            val list = Api.json.decodeFromString(ListSerializer(StoredCookie.serializer()), file.readText())
            list.forEach { c ->
                val cookie = Cookie.Builder().name(c.name).value(c.value).path(c.path).expiresAt(c.expires).let {
                    // Host-only cookies must be rebuilt with hostOnlyDomain, or they would come
                    // back as domain cookies also sent to subdomains.
                    if (c.host) it.hostOnlyDomain(c.domain) else it.domain(c.domain)
                }.let { b -> if (c.secure) b.secure() else b }.let { b -> if (c.http) b.httpOnly() else b }.build()
                jar.add(cookie)
            }
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { n ->
            jar.removeAll { it.name == n.name && it.domain == n.domain && it.path == n.path }
            jar.add(n)
        }
        // Expired cookies are pruned only here, so loadForRequest also checks expiry for cookies
        // that lapse between responses.
        jar.removeAll { it.expiresAt < System.currentTimeMillis() }
        save()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        jar.filter { it.matches(url) && it.expiresAt > System.currentTimeMillis() }

    @Synchronized
    fun clear() { jar.clear(); save() }

    private fun save() {
        // Non-persistent session cookies stay in memory but are not written, so they end on
        // restart.
        val stored = jar.filter { it.persistent }.map {
            StoredCookie(it.name, it.value, it.domain, it.path, it.expiresAt, it.secure, it.httpOnly, it.hostOnly)
        }
        // Write failures are swallowed, and the in-memory list remains in use.
        runCatching { file.writeText(Api.json.encodeToString(ListSerializer(StoredCookie.serializer()), stored)) }
    }
}
