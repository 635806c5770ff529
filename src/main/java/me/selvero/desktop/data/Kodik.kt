package me.selvero.desktop.data

import okhttp3.Request

/** Client of the video host: the streams of an episode link. */
object Kodik {
    /** The host answers [{"height":…,"url":…}]; returned lowest height first. */
    suspend fun qualities(link: String): List<Quality> =
        Api.json.decodeFromString<List<Quality>>(Api.call(Request.Builder().url(abs(link)).build())).sortedBy { it.height }
}
