package me.selvero.desktop.player

// Reopens the player on source h.
internal suspend fun playerSwitchSource(h: Int) { Player.open(true, h) }
