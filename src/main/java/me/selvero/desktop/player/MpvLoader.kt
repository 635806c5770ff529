package me.selvero.desktop.player

import com.sun.jna.Native
import java.io.File

/**
 * Resolves the libmpv shared library at runtime. It searches, in order:
 *   -Danimeplus.mpv / $ANIMEPLUS_MPV  (explicit override)
 *   the app/install root and its app/ folder
 *   the platform name via the loader  (system-installed libmpv)
 */
object MpvLoader {
    /** True once the library lookup has run; it runs lazily on first [lib] access. */
    val loaded: Boolean get() = holder.isInitialized()
    /**
     * Message from the most recent failed load attempt; each failure overwrites it.
     */
    var error: String = ""
        private set

    /** The mpv library, or null when libmpv is unavailable (and shows why via [error]). */
    val lib: MpvLib? get() = holder.value

    /**
     * lazy is synchronized by default, so the search runs once even under concurrent access.
     */
    private val holder = lazy { load() }

    private fun candidates(): List<String> {
        val home: File? = System.getProperty("animeplus.home")
            ?.let(::File)
            ?: runCatching {
                // jar lives in <home>/app/ → app root is two levels up
                File(MpvLoader::class.java.protectionDomain.codeSource.location.toURI())
                    .parentFile?.parentFile
            }.getOrNull()

        val names = listOf(
            "libmpv-2.dll",
            "mpv-2.dll",
            "mpv-1.dll",
            "libmpv.so.2",
            "libmpv.so",
            "libmpv.2.dylib",
            "libmpv.dylib",
        )
        return buildList {
            // Overrides come first, so they win over bundled and system copies.
            listOfNotNull(System.getProperty("animeplus.mpv"), System.getenv("ANIMEPLUS_MPV"))
                .forEach(::add)
            if (home != null) {
                // Each name is tried in home before home/app, e.g. home/libmpv.so before
                // home/app/libmpv.so.
                names.forEach { add(File(home, it).absolutePath) }
                names.forEach { add(File(home, "app/$it").absolutePath) }
            }
            // Bare names are resolved by JNA on the system library path.
            add("mpv-2") // loader name fallbacks
            add("mpv")
        }
    }

    private fun load(): MpvLib? {
        for (c in candidates()) {
            // skip absolute/relative paths that don't exist; bare names go to the loader
            if (!c.contains('/') && !c.contains('\\') || File(c).isFile) {
                try {
                    // The first candidate that loads wins; the remaining ones are not tried.
                    return Native.load(c, MpvLib::class.java)
                } catch (e: Throwable) {
                    // Throwable also covers UnsatisfiedLinkError raised when a library can't be
                    // linked.
                    error = e.message ?: e.toString()
                }
            }
        }
        // The bare names are always tried, so reaching here means error holds the last failure.
        return null
    }
}
