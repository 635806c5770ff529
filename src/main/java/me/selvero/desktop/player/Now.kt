package me.selvero.desktop.player

/** Indicador mínimo del elemento en reproducción. */
data class Now(
    val id: Int,
    val title: String,
    val spot: Spot,
    val index: Int,
    val count: Int,
)
