/*
 * Shared coroutine scope on IO threads; SupervisorJob stops one failing child from cancelling its
 * siblings.
 */
@file:JvmName("SessionKt")

package me.selvero.desktop.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val AppScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
