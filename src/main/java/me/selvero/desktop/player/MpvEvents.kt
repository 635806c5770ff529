package me.selvero.desktop.player

/** mpv_event_id constants we care about. */
object MpvEvents {
    const val SHUTDOWN = 1
    const val END_FILE = 7
    const val FILE_LOADED = 8
    const val CLIENT_MESSAGE = 16
    const val PLAYBACK_RESTART = 21
    const val PROPERTY_CHANGE = 22

    // mpv_format constants (the subset we use)
    const val FORMAT_DOUBLE = 5

    // mpv end_file `reason`
    const val END_EOF = 0
    /**
     * Values must match mpv's enums; a wrong number silently misroutes events.
     */
    const val END_ERROR = 4
}
