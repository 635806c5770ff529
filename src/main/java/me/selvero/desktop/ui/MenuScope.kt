package me.selvero.desktop.ui

/** Handed to the items of an open popup menu. `close` dismisses the enclosing menu. */
class MenuScope(val close: () -> Unit)
