package me.selvero.desktop.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The signed-in user (null when signed out) and the unread count. */
object Account {
    val me = MutableStateFlow<Me?>(null)
    val unread = MutableStateFlow(0)

    /** Reloads both in the background; an ApiError from me means signed out. */
    fun refresh() {
        AppScope.launch {
            me.value = try {
                Api.me()
            } catch (e: ApiError) {
                null
            } catch (e: Exception) {
                me.value
            }
            unread.value = if (me.value == null) 0 else runCatching { Api.unread() }.getOrDefault(unread.value)
        }
    }
}
