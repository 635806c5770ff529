/*
 * Serializable wrapper holding an optional User.
 */
package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/**
 * User defaults to null, so decoding succeeds when the input omits it.
 */
@Serializable
data class LoginAnswer(val user: User? = null)
