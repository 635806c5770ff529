package me.selvero.desktop.player

import com.sun.jna.Library
import com.sun.jna.Pointer

/**
 * The libmpv functions we need, from <mpv/client.h>.
 */
interface MpvLib : Library {
    fun mpv_create(): Pointer?
    fun mpv_initialize(ctx: Pointer): Int
    fun mpv_terminate_destroy(ctx: Pointer)
    fun mpv_set_option_string(ctx: Pointer, name: String, data: String): Int
    /**
     * args must end with a null entry, as with mpv_command_async.
     */
    fun mpv_command(ctx: Pointer, args: Array<String?>): Int

    /** Queues a command for async execution. The command must end as a null entry. */
    fun mpv_command_async(ctx: Pointer, reply: Long, args: Array<String?>): Int
    fun mpv_set_property_string(ctx: Pointer, name: String, data: String): Int
    /**
     * The returned string belongs to mpv; release it with mpv_free.
     */
    fun mpv_get_property_string(ctx: Pointer, name: String): Pointer?
    fun mpv_observe_property(ctx: Pointer, reply: Long, name: String, format: Int): Int
    /**
     * Zero timeout polls; a negative one waits until an event arrives.
     */
    fun mpv_wait_event(ctx: Pointer, timeout: Double): Pointer
    fun mpv_wakeup(ctx: Pointer)
    fun mpv_free(data: Pointer)
    fun mpv_error_string(error: Int): String
}
