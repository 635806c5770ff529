/*
 * Immutable snapshot of a catalog view: filter, search text, loaded cards and paging counts.
 */
package me.selvero.desktop.ui

import me.selvero.desktop.data.Card
import me.selvero.desktop.data.CatFilter

internal data class CatalogState(
    val f: CatFilter,
    val q: String,
    val items: List<Card>,
    val page: Int,
    val pages: Int,
    val total: Int,
)
