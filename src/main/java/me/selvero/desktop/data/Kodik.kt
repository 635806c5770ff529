package me.selvero.desktop.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Client of the video host: the streams of an episode link. */
object Kodik {
    /** The host answers [{"height":…,"url":…}]; returned lowest height first. */
    suspend fun qualities(link: String): List<Quality> = withContext(Dispatchers.IO) {
        val body = ApiCallBody(Request.Builder().url(abs(link)).build())()
        Api.json.decodeFromString<List<Quality>>(body).sortedBy { it.height }
    }
}
