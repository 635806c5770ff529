package me.selvero.desktop.data

/** Current desktop app version. */
const val APP_VERSION = "1.0.5"
/**
 * abs prepends this unchanged, so relative paths must start with a slash.
 */
const val SITE = "https://anime-site.example"

/** Relative URLs are resolved against the site; protocol-relative ones get https. */
fun abs(u: String): String =
    if (u.isEmpty() || u.startsWith("http")) u
    else if (u.startsWith("//")) "https:$u" else "$SITE$u"
