/*
 * UI tests for the account screens: sign-in and sign-out, lists, notifications and the schedule.
 * Each test sets TestSite answers keyed on the "a" query parameter and opens App on a tab through
 * start(). Account.me and Account.unread are shared state: tests set them before starting and read
 * them afterwards.
 */
package me.selvero.desktop.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import me.selvero.desktop.Nav
import me.selvero.desktop.Screen
import me.selvero.desktop.TestSite
import me.selvero.desktop.shown
import me.selvero.desktop.start
import me.selvero.desktop.data.Account
import me.selvero.desktop.data.Api
import me.selvero.desktop.data.Me
import me.selvero.desktop.data.User
import mockwebserver3.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test

class AccountTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The streak is 2 days (best 5) and the next tier comes at 3. The history episode 3 is at 75
     * s. The watching list has one item and the planned list two.
     */
    private val me = """{"user":{"id":1,"name":"Кира","created_at":1700000000},
        "streak":{"n":2,"best":5,"tier":{"key":"novice","name":"Новичок","emoji":"*","next":{"name":"Фанат","emoji":"+","at":3}}},
        "activity":{"eps":4,"lists":3,"active":2,"best":2},"history":[{"id":5,"title":"Смотренное","ep":3,"pos":75}],
        "lists":[{"key":"watching","title":"Смотрю","items":[{"id":1,"title":"Первый"}]},
                 {"key":"planned","title":"Запланировано","items":[{"id":2,"title":"Второй"},{"id":3,"title":"Третий"}]}]}"""

    @Test
    fun signInShowsServerErrorThenProfileAndSignsOut() {
        // Starting signed out makes the Account tab show the sign-in form.
        Account.me.value = null
        // Flipping ok turns the login and me answers from 401 into success.
        var ok = false
        TestSite.answer = { r ->
            when (r.url.queryParameter("a")) {
                "login" -> if (ok) MockResponse(200, body = """{"user":{"id":1,"name":"Кира"}}""")
                    else MockResponse(401, body = """{"error":"Неверная почта или пароль"}""")
                "me" -> if (ok) MockResponse(200, body = me) else MockResponse(401, body = "{}")
                "count" -> MockResponse(200, body = """{"unread":3}""")
                else -> MockResponse(200, body = "{}")
            }
        }
        rule.start(Screen.Account)
        // The first field takes the email, the second the password.
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("kira@mail.ru")
        fields[1].performTextInput("bad")
        rule.onNodeWithText("Войти").performClick()
        // The error text from the 401 body is shown as it stands.
        rule.shown("Неверная почта или пароль")
        ok = true
        rule.onNodeWithText("Войти").performClick()
        rule.shown("Кира")
        // Next tier at 3 minus a streak of 2 gives "ещё 1 дн."; 75 s of history shows as 1:15.
        listOf("Серия просмотров: 2 дн. · лучшая 5 · * Новичок", "До «+ Фанат»: ещё 1 дн.", "Серия 3 · 1:15").forEach { rule.shown(it) }
        // The count call sets unread to 3, which then shows as a badge.
        rule.waitUntil(5_000) { Account.unread.value == 3 }
        rule.shown("3")
        // The sign-out button lies below the fold, so it is scrolled to first.
        rule.onNodeWithText("Выйти").performScrollTo().performClick()
        // The sign-in form is back once signed out, and the user is cleared.
        rule.shown("Регистрация")
        assertNull(Account.me.value)
    }

    @Test
    fun listsShowOneGroupAtATime() {
        // The me and count answers keep the Lists screen's own refresh calls supplied.
        TestSite.serve("/api/app.php?a=me" to me, "/api/notify.php?a=count" to """{"unread":0}""")
        // The user is already set from the same JSON, so the lists can show before any answer.
        Account.me.value = Api.json.decodeFromString<Me>(me)
        rule.start(Screen.Lists)
        rule.shown("Первый")
        // The planned group's tab shows its item count of 2; clicking it brings both of its items
        // up.
        rule.onNodeWithText("Запланировано · 2").performClick()
        rule.shown("Третий")
        rule.onNodeWithText("Второй").assertExists()
    }

    @Test
    fun notificationsFilterMarkReadDeleteAndOpen() {
        // Signed in with 2 unread before the screen loads.
        Account.me.value = Me(User(1, "Кира"))
        Account.unread.value = 2
        TestSite.answer = { r ->
            MockResponse(200, body = when (r.url.queryParameter("a")) {
                "list" -> if (r.url.queryParameter("kind") == "reply") """{"items":[{"id":2,"kind":"reply","title":"Рен","body":"Ответ"}]}"""
                    else """{"items":[{"id":1,"kind":"ep","title":"Клинок","body":"Вышла 8 серия","url":"http://x/anime/2-blade"},
                        {"id":2,"kind":"reply","title":"Рен","body":"Ответ"}],"upcoming":[{"id":2,"title":"Клинок","ep":9,"at":0}]}"""
                "count" -> """{"unread":2}"""
                "read" -> """{"unread":0}"""
                "delete" -> """{"unread":1}"""
                "resolve" -> if (r.url.queryParameter("slug") == "2-blade") """{"id":2}""" else "{}"
                else -> "{}"
            })
        }
        rule.start(Screen.Notifications)
        rule.shown("Вышла 8 серия")
        // The upcoming entry for episode 9 shows as still to come.
        rule.onNodeWithText("9 серия · выходит").assertExists()
        // Marking all as read sets unread from the answer, 0.
        rule.onNodeWithText("Прочитать все").performClick()
        rule.waitUntil(5_000) { Account.unread.value == 0 }
        // The second delete button belongs to the reply; its answer leaves 1 unread and the reply
        // vanishes.
        rule.onAllNodesWithText("Удалить")[1].performClick()
        rule.waitUntil(5_000) { Account.unread.value == 1 && rule.onAllNodesWithText("Рен").fetchSemanticsNodes().isEmpty() }
        // Opening the episode notice resolves its link to title 2.
        rule.onNodeWithText("Вышла 8 серия").performClick()
        rule.waitUntil(5_000) { Nav.top == Screen.Title(2) }
        // Back on notifications, the replies filter sends kind=reply.
        Nav.back()
        rule.onNodeWithText("Ответы").performClick()
        rule.shown("Ответ")
    }

    @Test
    fun scheduleShowsDaysAndOpensTitle() {
        // Today holds one ready item; tomorrow has no items at all.
        TestSite.serve("/api/app.php?a=schedule" to """{"days":[{"label":"Сегодня","date":"17.12",
            "items":[{"id":4,"title":"Орбита","genre":"Космос","kind_label":"ТВ","episodes":12,"ep":3,"at":0,"ready":true}]},
            {"label":"Завтра","date":"18.12"}]}""")
        rule.start(Screen.Schedule)
        rule.shown("Орбита")
        // The item shows episode 3 of 12 and a released label from ready, and the empty day shows
        // its own text.
        listOf("Сегодня · 17.12", "Завтра · 18.12", "Серия 3 из 12", "Вышла", "Серий нет").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Орбита").performClick()
        // Opening the title is checked at once, without waiting.
        assertEquals(Screen.Title(4), Nav.top)
    }
}
