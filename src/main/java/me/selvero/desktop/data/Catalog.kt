package me.selvero.desktop.data

import kotlinx.serialization.Serializable

/** One page of catalog results. */
@Serializable
data class Catalog(
    val total: Int = 0,
    val page: Int = 1,
    val pages: Int = 1,
    val items: List<Card> = emptyList(),
)
