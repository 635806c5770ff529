package me.selvero.desktop.data

import java.io.IOException

/** HTTP error with status code and server message. */
class ApiError(message: String, val code: Int) : IOException(message)
