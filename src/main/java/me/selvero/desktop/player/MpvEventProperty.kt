package me.selvero.desktop.player

import com.sun.jna.Pointer
import com.sun.jna.Structure
import kotlin.jvm.JvmField

/** struct mpv_event_property { const char *name; int format; void *data; } */
@Structure.FieldOrder("name", "format", "data")
class MpvEventProperty(p: Pointer) : Structure(p) {
    @JvmField var name: String? = null
    @JvmField var format = 0
    /**
     * Interpret only according to format, e.g. as a double when it equals FORMAT_DOUBLE.
     */
    @JvmField var data: Pointer? = null

    init { read() }
}
