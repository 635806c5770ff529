package me.selvero.desktop.ui

import androidx.compose.runtime.MutableState
import me.selvero.desktop.data.Account
import me.selvero.desktop.data.Api
import me.selvero.desktop.data.NotifList

/**
 * The read list is built from d, not from data's current value.
 */
internal class MarkNotificationsRead(private val d: NotifList, private val data: MutableState<NotifList>) {
    suspend operator fun invoke() {
        // Failures are swallowed, leaving the unread count and the items unchanged.
        runCatching { Api.markRead() }.onSuccess { n ->
            Account.unread.value = n
            // Mark every loaded notification as read locally
            data.value = d.copy(items = d.items.map { it.copy(read = true) })
        }
    }
}
