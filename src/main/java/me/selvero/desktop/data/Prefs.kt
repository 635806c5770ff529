/*
 * Holds settings in one Properties object, loaded once from settings.properties in Paths.data.
 * Typed getters parse the stored text and fall back to defaults, and each setter rewrites the
 * whole file. Load and save errors are swallowed, so an unreadable file just yields defaults.
 */
package me.selvero.desktop.data

import java.io.File
import java.util.Properties

/**
 * Settings in a local java.util.Properties file, stored as plain strings.
 */
object Prefs {
    private val file = File(Paths.data, "settings.properties")
    private val p: Properties = Properties().also { p ->
        runCatching { file.inputStream().use { p.load(it) } }
    }

    /**
     * The value is set in memory first, so if the store fails it still holds for this run.
     */
    private fun put(k: String, v: String) {
        p[k] = v
        runCatching { file.outputStream().use { p.store(it, "Anime+") } }
    }

    /**
     * A stored 720 reads back as off; other values pass through unchanged.
     */
    var quality: String
        get() = p.getProperty("quality", "auto").let { if (it == "720") "off" else it }
        set(v) = put("quality", v)
    /**
     * Text that is not a number falls back to 720, the same as a missing key.
     */
    var source: Int
        get() = p.getProperty("source", "720").toIntOrNull() ?: 720
        set(v) = put("source", v.toString())
    var style: String
        get() = p.getProperty("style", "sharp")
        set(v) = put("style", v)
    /**
     * Only the exact text true reads as true.
     */
    var normalize: Boolean
        get() = p.getProperty("normalize", "false") == "true"
        set(v) = put("normalize", v.toString())
    var skipEnd: Boolean
        get() = p.getProperty("skipEnd", "false") == "true"
        set(v) = put("skipEnd", v.toString())
    var speed: String
        get() = p.getProperty("speed", "1")
        set(v) = put("speed", v)
    /** Up to 8 entries, joined by '\u0001'. */
    var searches: List<String>
        get() = p.getProperty("searches", "").split('\u0001').filter { it.isNotBlank() }
        set(v) = put("searches", v.take(8).joinToString("\u0001"))
    var volume: Int
        get() = p.getProperty("volume", "100").toIntOrNull() ?: 100
        set(v) = put("volume", v.toString())
    var voice: String
        get() = p.getProperty("voice", "")
        set(v) = put("voice", v)
    /**
     * Defaults to on; any stored text other than true turns it off.
     */
    var autoNext: Boolean
        get() = p.getProperty("autoNext", "true") == "true"
        set(v) = put("autoNext", v.toString())
    var autoSkip: Boolean
        get() = p.getProperty("autoSkip", "false") == "true"
        set(v) = put("autoSkip", v.toString())
    var theme: String
        get() = p.getProperty("theme", "dark")
        set(v) = put("theme", v)
    var fullscreen: Boolean
        get() = p.getProperty("fullscreen", "false") == "true"
        set(v) = put("fullscreen", v.toString())

    /**
     * The key joins id, s and ep, so id 5, s x, ep 3 reads pos.5.x.3; a missing or unparseable
     * value gives 0.
     */
    fun position(id: Int, s: String, ep: Int): Int =
        p.getProperty("pos.$id.$s.$ep", "0").toIntOrNull() ?: 0

    /**
     * This overload with sec saves that position and rewrites the file on each call.
     */
    fun position(id: Int, s: String, ep: Int, sec: Int) =
        put("pos.$id.$s.$ep", sec.toString())
}
