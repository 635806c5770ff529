package me.selvero.desktop.player

import com.sun.jna.Pointer
import com.sun.jna.Structure
import kotlin.jvm.JvmField

/** struct mpv_event { int event_id; int error; uint64_t reply_userdata; void* data; } */
@Structure.FieldOrder("eventId", "error", "replyUserdata", "data")
class MpvEvent(p: Pointer) : Structure(p) {
    @JvmField var eventId = 0
    @JvmField var error = 0
    /**
     * Long stands in for uint64_t; large unsigned values show up negative.
     */
    @JvmField var replyUserdata: Long = 0
    @JvmField var data: Pointer? = null

    init {
        read()
    }
}
