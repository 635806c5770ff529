package me.selvero.desktop.player

import com.sun.jna.Pointer
import com.sun.jna.Structure
import kotlin.jvm.JvmField

/** struct mpv_event_end_file begins with { int reason; int error; ... }
 *  We only need the first two. */
@Structure.FieldOrder("reason", "error")
class MpvEndFile(p: Pointer) : Structure(p) {
    @JvmField var reason = 0
    @JvmField var error = 0

    /**
     * Reads only the two leading ints; later struct fields are never touched.
     */
    init { read() }
}
