package me.selvero.desktop.player

import com.sun.jna.Pointer
import com.sun.jna.Structure
import kotlin.jvm.JvmField

/** struct mpv_event_client_message { int num_args; const char **args; } */
@Structure.FieldOrder("numArgs", "args")
class MpvClientMessage(p: Pointer) : Structure(p) {
    @JvmField var numArgs = 0
    @JvmField var args: Pointer? = null

    /**
     * Reads the native struct at p once; later native changes aren't seen.
     */
    init { read() }

    /** args as a list of UTF-8 strings. */
    fun list(): List<String> {
        val a = args ?: return emptyList()
        // numArgs bounds the read, so args need no null terminator here.
        return a.getPointerArray(0, numArgs).map { it.getString(0, "UTF-8") }
    }
}
