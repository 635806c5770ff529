/*
 * Drives the shared Player object through libmpv against TestSite. site() installs a router that
 * lists sources for /kodik/ paths, streams the in-memory WAV for /v/ paths and answers the state
 * call. Each test prepares or watches an episode, attaches, lets it play through play(), detaches
 * and then checks the positions in Prefs or the requests sent. Playback runs off the test thread,
 * so until() and play() poll Player state and TestSite.seen instead of waiting on a result.
 */
package me.selvero.desktop.player

import me.selvero.desktop.Nav
import me.selvero.desktop.Screen
import me.selvero.desktop.TestSite
import me.selvero.desktop.data.Account
import me.selvero.desktop.data.Episode
import me.selvero.desktop.data.Me
import me.selvero.desktop.data.Prefs
import me.selvero.desktop.data.TitleInfo
import me.selvero.desktop.data.TitlePage
import me.selvero.desktop.data.TrSeason
import me.selvero.desktop.data.Translation
import me.selvero.desktop.data.User
import me.selvero.desktop.ui.watch
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** libmpv (Debian's libmpv2) plays a 60 s silent WAV from the test's server, with no window; as in the app, the episode is prepared before the player is attached. */
class PlayerTest {
    /**
     * Each episode's link is a /kodik/ path, so opening it asks site() for a source list.
     */
    private val tr = Translation(1, "A", seasons = listOf(TrSeason("1", (1..3).map { Episode(it, "/kodik/$it") })))
    private val page = TitlePage(TitleInfo(7, "T"), translations = listOf(tr))

    /**
     * Mono 8-bit PCM at 8000 Hz is 8000 bytes a second, so 480,000 data bytes last 60 s. The
     * 44-byte header makes wav.size 480,044. The byte -128 is unsigned 128, the 8-bit midpoint,
     * which is silence.
     */
    private val wav = Buffer().writeUtf8("RIFF").writeIntLe(36 + 480_000).writeUtf8("WAVEfmt ").writeIntLe(16)
        .writeShortLe(1).writeShortLe(1).writeIntLe(8000).writeIntLe(8000).writeShortLe(1).writeShortLe(8)
        .writeUtf8("data").writeIntLe(480_000).write(ByteArray(480_000) { -128 }).readByteArray()

    /** The file from the requested byte on, so that libmpv can seek in it. */
    private fun file(r: RecordedRequest): MockResponse {
        // "bytes=1000-" gives 1000; no Range header, or one that won't parse, gives 0.
        val from = r.headers["Range"]?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull() ?: 0
        // For from = 1000 the answer is 206 with Content-Range "bytes 1000-480043/480044" and the
        // body from byte 1000 on.
        return MockResponse.Builder().code(if (from > 0) 206 else 200).addHeader("Accept-Ranges", "bytes")
            .addHeader("Content-Range", "bytes $from-${wav.size - 1}/${wav.size}")
            .body(Buffer().write(wav, from, wav.size - from)).build()
    }

    /**
     * heights gives the qualities offered, state gives the body of the state call, and broken
     * names a height whose file answers 404; the default 0 matches no height.
     */
    private fun site(heights: List<Int>, state: String = "{}", broken: Int = 0) {
        TestSite.answer = { r: RecordedRequest ->
            val base = "http://${r.url.host}:${r.url.port}"
            when {
                // Heights are listed in the given order, each with an absolute URL on this same
                // server.
                r.url.encodedPath.startsWith("/kodik/") ->
                    MockResponse(200, body = heights.joinToString(",", "[", "]") { """{"height":$it,"url":"$base/v/$it.wav"}""" })
                r.url.encodedPath == "/v/$broken.wav" -> MockResponse(404, body = "")
                r.url.encodedPath.startsWith("/v/") -> file(r)
                // Only the a=state call gets the given state; every other call gets an empty
                // object.
                r.url.queryParameter("a") == "state" -> MockResponse(200, body = state)
                else -> MockResponse(200, body = "{}")
            }
        }
        // Earlier requests are forgotten so that play() and the checks see only this test's.
        synchronized(TestSite.seen) { TestSite.seen.clear() }
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 s), and returns quietly on timeout, leaving
     * the failure to the assertion that follows.
     */
    private fun until(cond: () -> Boolean) {
        repeat(100) { if (cond()) return; Thread.sleep(100) }
    }

    /** Lets the episode play a while once its file has been asked for. */
    private fun play() {
        // The first /v/ request means libmpv has begun loading the file.
        until { synchronized(TestSite.seen) { TestSite.seen.any { it.url.encodedPath.startsWith("/v/") } } }
        Thread.sleep(1_500)
        // Clearing lets the next play() wait for a fresh file request.
        synchronized(TestSite.seen) { TestSite.seen.clear() }
    }

    @After
    fun stop() {
        // Detaching stores the episode's position in Prefs, which the tests read afterwards.
        Player.detach()
        // One test signs in; clearing the user keeps it from leaking into later tests.
        Account.me.value = null
        // The next test starts once this libmpv has shut down, so none of its requests or events reach it.
        Player.events?.join(10_000)
    }

    @Test
    fun watchOpensEpisodeOnNearestSourceNotAbove() {
        // 600 is not offered; the nearest height not above it among 720, 360 and 480 is 480.
        Prefs.source = 600
        site(listOf(720, 360, 480))
        watch(page, tr, "1", 2)
        Player.attach(0)
        assertEquals(Screen.Watch(7), Nav.top)
        assertEquals(2, Player.now.value?.spot?.ep?.n)
        // The source is chosen after the list arrives, so it is polled for.
        until { Player.source.value == 480 }
        assertEquals(listOf(360, 480, 720), Player.sources.value)
        assertEquals(480, Player.source.value)
    }

    @Test
    fun resumesFromHistoryOnSameEpisodeElseLocalPosition() {
        Prefs.source = 720
        Prefs.position(7, "1", 3, 15)
        // The history names episode 2 at 10 s, while Prefs holds 15 s for episode 3.
        site(listOf(720), """{"signed_in":true,"history":{"id":7,"title":"T","ep":2,"s":"1","pos":10,"dur":60}}""")
        Player.prepare(page, tr, "1", 2)
        Player.attach(0)
        play()
        // Per the checks, the jump lands on episode 3, which the history does not name, so it
        // resumes from the local 15 s.
        Player.jump(2)
        play()
        Player.detach()
        val saved = Prefs.position(7, "1", 2) to Prefs.position(7, "1", 3)
        // Each range allows for the seconds played after resuming at 10 s and 15 s.
        assertTrue("$saved", saved.first in 10..16 && saved.second in 15..21)
    }

    @Test
    fun theNextSessionStartsItsEpisodeFromItsOwnPosition() {
        Prefs.source = 720
        // Episode 1 resumes at 20 s; episode 2 must start from its own 0 and not carry over
        // episode 1's position.
        Prefs.position(7, "1", 1, 20)
        Prefs.position(7, "1", 2, 0)
        site(listOf(720))
        Player.prepare(page, tr, "1", 1)
        Player.attach(0)
        play()
        Player.detach()
        Player.prepare(page, tr, "1", 2)
        Player.attach(0)
        play()
        Player.detach()
        assertTrue(Prefs.position(7, "1", 1) >= 20)
        assertEquals(0, Prefs.position(7, "1", 2))
    }

    @Test
    fun nearTheEndKeepsZeroLocallyAndSendsThePosition() {
        Prefs.source = 720
        // 45 s of a 60 s file is near the end; being signed in makes the player send history.
        Prefs.position(7, "1", 1, 45)
        Account.me.value = Me(User(1, "u"))
        site(listOf(720))
        Player.prepare(page, tr, "1", 1)
        Player.attach(0)
        play()
        Player.detach()
        // Locally the position resets to 0, while the server gets the real 45 s or more.
        assertEquals(0, Prefs.position(7, "1", 1))
        // dur 60 is the file's length, so this waits for a history post sent after the file was
        // read.
        until { synchronized(TestSite.seen) { TestSite.seen.any { it.body?.utf8()?.contains("\"dur\":60") == true } } }
        // The last history post carries the position at detach time.
        val sent = synchronized(TestSite.seen) { TestSite.seen.last { it.url.encodedPath == "/api/history.php" } }.body!!.utf8()
        assertTrue(sent, Regex("\"pos\":4[5-9]").containsMatchIn(sent))
    }

    @Test
    fun autonextPlaysTheNextEpisodeNotPausedByTheEnd() {
        Prefs.source = 720
        Prefs.autoNext = true
        Prefs.position(7, "1", 2, 0)
        // The history starts episode 1 at 57 s of 60, so it ends within about 3 s.
        site(listOf(720), """{"signed_in":true,"history":{"id":7,"title":"T","ep":1,"s":"1","pos":57,"dur":0}}""")
        // The video host answers as slowly as a real one: the end of the file has paused by then.
        val answer = TestSite.answer
        TestSite.answer = { r -> if (r.url.encodedPath == "/kodik/2") Thread.sleep(1_000); answer(r) }
        Player.prepare(page, tr, "1", 1)
        Player.attach(0)
        // Autonext has moved on once the current spot is episode 2.
        until { Player.now.value?.spot?.ep?.n == 2 }
        synchronized(TestSite.seen) { TestSite.seen.clear() }
        play()
        // Gives episode 2 time to play; a paused player would leave its position at 0.
        Thread.sleep(3_000)
        Player.detach()
        assertTrue(Prefs.position(7, "1", 2) >= 3)
    }

    @Test
    fun failedSourceFallsBackToLowerOne() {
        Prefs.source = 720
        // The 720 file answers 404, so the player has to drop to 360.
        site(listOf(360, 720), broken = 720)
        Player.prepare(page, tr, "1", 1)
        Player.attach(0)
        until { Player.source.value == 360 }
        assertEquals(360, Player.source.value)
    }
}
