/*
 * Small building blocks shared by the screens: themed Chip and Pill buttons, Img that downloads
 * and decodes a picture, hover helpers and a popup menu. rememberHover and Modifier.tap share one
 * MutableInteractionSource, so the same element reports hover and takes clicks. PopupMenu keeps
 * its own open flag and gives its items a MenuScope whose close clears that flag. Item calls close
 * after running its action, so each choice also closes the menu.
 */
package me.selvero.desktop.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.selvero.desktop.data.Api
import me.selvero.desktop.data.abs
import okhttp3.Request

/** A toggle chip of a filter or a choice. */
@Composable
fun Chip(label: String, selected: Boolean, onClick: () -> Unit) {
    val p = AP.c
    FilterChip(
        selected, onClick, label = { Text(label) },
        colors = FilterChipDefaults.filterChipColors(
            labelColor = p.tx2, selectedContainerColor = p.blue, selectedLabelColor = Color.White,
        ),
    )
}

/** The main rounded button. */
@Composable
fun Pill(text: String, onClick: () -> Unit) {
    val p = AP.c
    Button(onClick, colors = ButtonDefaults.buttonColors(containerColor = p.btn, contentColor = p.btnTx)) { Text(text) }
}

/** A picture from the site; a plain box while it loads or when it fails. */
@Composable
fun Img(url: String, modifier: Modifier = Modifier, corner: Dp = 0.dp, scale: Float = 1f) {
    // A new url restarts the download. The previous picture stays until the new one arrives, or
    // until a failure sets null.
    val img by produceState<ImageBitmap?>(null, url) {
        // The blocking execute runs on the IO dispatcher, not on the UI thread.
        value = withContext(Dispatchers.IO) {
            runCatching {
                // use closes the response once its bytes are read.
                Api.http.newCall(Request.Builder().url(abs(url)).build()).execute().use {
                    // Skia decodes the bytes. Any failure, whether network or an undecodable body,
                    // becomes null through runCatching and leaves the plain box.
                    org.jetbrains.skia.Image.makeFromEncoded(it.body.bytes()).toComposeImageBitmap()
                }
            }.getOrNull()
        }
    }
    // Clipping before the background gives the placeholder and the picture the same rounded
    // corners.
    Box(modifier.clip(RoundedCornerShape(corner)).background(AP.c.t3)) {
        // Crop fills the box; scale enlarges the picture within the clip for the hover zoom.
        img?.let { Image(it, null, Modifier.matchParentSize().scale(scale), contentScale = ContentScale.Crop) }
    }
}

/** An interaction source and whether the pointer is over it. */
@Composable
fun rememberHover(): Pair<MutableInteractionSource, Boolean> {
    val src = remember { MutableInteractionSource() }
    // Reading the state here makes the caller recompose whenever hover starts or ends.
    return src to src.collectIsHoveredAsState().value
}

/** A click that also reports hover to [src]. */
fun Modifier.tap(src: MutableInteractionSource, onClick: () -> Unit): Modifier =
    hoverable(src).clickable(src, null, onClick = onClick)

/** One entry of a popup menu; a click runs [onClick] and closes the menu. */
@Composable
fun Item(scope: MenuScope, text: String, selected: Boolean, trailing: String? = null, onClick: () -> Unit) {
    val p = AP.c
    // onClick runs the action before scope.close, so the menu closes after the choice is applied.
    DropdownMenuItem(
        text = { Text(text, color = if (selected) p.blue else p.tx, fontWeight = if (selected) FontWeight.SemiBold else null) },
        onClick = { onClick(); scope.close() },
        trailingIcon = trailing?.let { { Text(it, color = p.tx3) } },
    )
}

/** A button that opens a popup menu of [Item]s. */
@Composable
fun PopupMenu(label: String, icon: ImageVector? = null, items: @Composable (MenuScope) -> Unit) {
    // Each PopupMenu keeps its own open flag.
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton({ open = true }) {
            icon?.let { Icon(it, null, Modifier.padding(end = 6.dp).size(18.dp), AP.c.tx2) }
            Text(label, color = AP.c.tx)
        }
        // Dismissing, for example by clicking outside, closes the menu; the MenuScope lambda gives
        // items the same way to close it.
        DropdownMenu(open, { open = false }) { items(MenuScope { open = false }) }
    }
}
