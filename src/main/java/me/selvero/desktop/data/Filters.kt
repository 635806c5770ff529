package me.selvero.desktop.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Набор фильтров каталога.
 */
@Serializable
data class Filters(
    val statuses: List<Opt> = emptyList(),
    val orders: List<Opt> = emptyList(),
    val kinds: List<Opt> = emptyList(),
    val durations: List<Opt> = emptyList(),
    val ratings: List<Opt> = emptyList(),
    /** ключ = группа, значение = список жанров */
    val genres: Map<String, List<GenreOpt>> = emptyMap(),
    val quick: List<Int> = emptyList(),
    val seasons: List<Opt> = emptyList(),
    @SerialName("year_max") val yearMax: Int = 2027,
    @SerialName("year_min") val yearMin: Int = 1960,
) {
    /** Название жанра по id; если жанр не найден — «Жанр». */
    fun genreTitle(id: Int): String =
        genres.values.flatten().firstOrNull { it.id == id }?.title ?: "Жанр"
}
