/*
 * Checks how Api and Kodik turn server answers into results or into IOExceptions, using TestSite's
 * shared answer function as the server. The helper fails() swaps in one fixed status and body,
 * calls Api.home() and hands back what it threw. The tests then read that exception's message or,
 * for ApiError, its code.
 */
package me.selvero.desktop.data

import java.io.IOException
import kotlinx.coroutines.runBlocking
import me.selvero.desktop.TestSite
import mockwebserver3.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiTest {
    /**
     * If the call returns without throwing, the cast of null fails and the test fails with it.
     */
    private fun fails(code: Int, body: String): IOException {
        TestSite.answer = { MockResponse(code, body = body) }
        return runCatching { runBlocking { Api.home() } }.exceptionOrNull() as IOException
    }

    @Test
    fun errorsMapToApiError() {
        assertEquals("Неверный пароль", fails(401, """{"error":"Неверный пароль"}""").message)
        assertEquals(401, (fails(401, """{"error":"x"}""") as ApiError).code)
        // A 502 with an HTML body yields a fixed unavailable text rather than the body.
        assertEquals("Сервер временно недоступен", fails(502, "<html>").message)
        // A 404 whose JSON has no error field falls back to a text naming the status.
        assertEquals("Ошибка сервера 404", fails(404, "{}").message)
    }

    @Test
    fun lostConnectionIsItsOwnText() {
        // Nothing listens on port 1, so the connection is refused before any HTTP status exists.
        val e = runCatching { runBlocking { Kodik.qualities("http://127.0.0.1:1/x") } }.exceptionOrNull()
        assertTrue(e !is ApiError)
        assertEquals("Нет соединения с сервером", e?.message)
    }

    @Test
    fun kodikQualitiesAscending() {
        // The server lists 720, 360, 480; the result must come back ordered by height.
        TestSite.serve("/kodik/1" to """[{"height":720,"url":"/v/720.mp4"},{"height":360,"url":"/v/360.mp4"},{"height":480,"url":"/v/480.mp4"}]""")
        val q = runBlocking { Kodik.qualities("/kodik/1") }
        assertEquals(listOf(360, 480, 720), q.map { it.height })
    }
}
