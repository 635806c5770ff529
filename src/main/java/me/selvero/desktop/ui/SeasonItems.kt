/*
 * Turns each season of the page into a menu entry, flagged when its id equals id, with its year
 * shown only when positive.
 */
package me.selvero.desktop.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import me.selvero.desktop.Nav
import me.selvero.desktop.data.TitlePage

class SeasonItems(
    private val pg: TitlePage,
    private val id: Int,
) {
    @Composable
    operator fun invoke(menuScope: MenuScope) {
        pg.seasons.forEach { s ->
            Item(
                menuScope,
                "Сезон ${s.n} · ${s.title}",
                s.id == id,
                if (s.year > 0) s.year.toString() else null,
                onClick = remember(s, id) {
                    {
                        // Navigation happens only for a different season with onSite set; other
                        // clicks do nothing.
                        if (s.id != id && s.onSite) {
                            Nav.title(s.id)
                        }
                    }
                }
            )
        }
    }
}
