package me.selvero.desktop

import me.selvero.desktop.data.Api

// Sends the stack trace of the crash, cut to 4000 characters.
// Any failure, including a missing throwable, is swallowed by `runCatching`.
internal suspend fun reportCrash(e: Throwable?) {
    // `runCatching` also catches `CancellationException`, so cancelling during the upload does not
    // propagate.
    runCatching {
        Api.crash(e!!.stackTraceToString().take(4_000))
    }
}
