package me.selvero.desktop.data

import java.io.IOException

import okhttp3.Request

/** Calls a Request with error handling and returns the response body. */
internal class ApiCallBody(private val req: Request) {
    suspend operator fun invoke(): String = try {
        Api.http.newCall(req).execute().use { res ->
            val text = res.body.string()
            if (!res.isSuccessful) throw Api.error(res.code, text)
            text
        }
    } catch (e: ApiError) {
        // ApiError extends IOException; rethrowing here keeps the next catch from rewrapping it as
        // a connection error.
        throw e
    } catch (e: IOException) {
        throw IOException("Нет соединения с сервером", e)
    }
}
