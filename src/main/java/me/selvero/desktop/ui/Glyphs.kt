/*
 * Defines a set of 24-unit vector icons as lazily built ImageVectors. Each property passes a
 * drawing block to icon, which turns the PathBuilder nodes into one black path filled with the
 * even-odd rule. Rounded rectangles come from the rr helper. Holes are made by drawing a smaller
 * shape inside a larger one, because even-odd fill leaves doubly covered areas empty. Nothing is
 * built until a property is first read, and then it is built only once.
 */
package me.selvero.desktop.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Iconography — hand-built Compose [ImageVector]s, built lazily on first use.
 *
 * Each icon is a 24x24 path filled in black.
 */
internal object Glyphs {

    /**
     * Every shape the block adds goes into a single path, so all of them share one colour and one
     * fill rule.
     */
    private fun icon(name: String, block: PathBuilder.() -> Unit): ImageVector =
        ImageVector.Builder(
            name = name, defaultWidth = 24.dp, defaultHeight = 24.dp,
            viewportWidth = 24f, viewportHeight = 24f,
        ).addPath(
            pathData = PathBuilder().apply(block).nodes,
            fill = SolidColor(Color.Black),
            fillAlpha = 1f, strokeAlpha = 1f,
            // EvenOdd so nested sub-paths stay holes.
            pathFillType = PathFillType.EvenOdd,
        ).build()

    /** A rounded rectangle at (x, y), size w x h, corner radius r. */
    private fun PathBuilder.rr(x: Float, y: Float, w: Float, h: Float, r: Float) {
        // Each edge is shortened by r at both ends, and each corner is a quadratic curve whose
        // control point is the sharp corner; for x=3, w=8, r=2 the top edge runs from 5 to 9.
        moveTo(x + r, y)
        lineTo(x + w - r, y); quadTo(x + w, y, x + w, y + r)
        lineTo(x + w, y + h - r); quadTo(x + w, y + h, x + w - r, y + h)
        lineTo(x + r, y + h); quadTo(x, y + h, x, y + h - r)
        lineTo(x, y + r); quadTo(x, y, x + r, y)
        close()
    }

    /** 2x2 grid. */
    val Grid: ImageVector by lazy {
        icon("grid") {
            // Four 8x8 tiles with 2-unit gaps fill 3 to 21 on both axes.
            rr(3f, 3f, 8f, 8f, 2f); rr(13f, 3f, 8f, 8f, 2f)
            rr(3f, 13f, 8f, 8f, 2f); rr(13f, 13f, 8f, 8f, 2f)
        }
    }

    /** Bookmark flag, filled. */
    val Bookmarks: ImageVector by lazy {
        icon("bookmarks") {
            // The line to (12,17) and back out cuts the V notch into the bottom edge.
            moveTo(7f, 3f); lineTo(17f, 3f); quadTo(19f, 3f, 19f, 5f)
            lineTo(19f, 21f); lineTo(12f, 17f); lineTo(5f, 21f)
            lineTo(5f, 5f); quadTo(5f, 3f, 7f, 3f); close()
        }
    }

    /** Sun — a disc with eight rays. */
    val Sun: ImageVector by lazy {
        icon("sun") {
            val c = 12f
            // Two half-circle arcs of radius 4.2 meet to make the full disc around (12,12).
            moveTo(c + 4.2f, c); arcTo(4.2f, 4.2f, 0f, true, true, c - 4.2f, c)
            arcTo(4.2f, 4.2f, 0f, true, true, c + 4.2f, c); close()
            for (i in 0 until 8) {
                // Ray i points at i*45 degrees, and (px,py) is perpendicular at length 0.9. Each
                // ray is therefore a 1.8-wide bar from radius 6.6 to 9.6; for i=0 it starts at
                // (18.6,12.9).
                val a = Math.toRadians(i * 45.0); val cs = cos(a).toFloat(); val sn = sin(a).toFloat()
                val px = -sn * 0.9f; val py = cs * 0.9f
                moveTo(c + cs * 6.6f + px, c + sn * 6.6f + py)
                lineTo(c + cs * 9.6f + px, c + sn * 9.6f + py)
                lineTo(c + cs * 9.6f - px, c + sn * 9.6f - py)
                lineTo(c + cs * 6.6f - px, c + sn * 6.6f - py); close()
            }
        }
    }

    /** Crescent moon. */
    val Moon: ImageVector by lazy {
        icon("moon") {
            moveTo(14.5f, 3.2f)
            // The radius-9 outer arc and the radius-7.2 return arc share both endpoints, so only
            // the crescent between them is filled.
            arcTo(9f, 9f, 0f, true, false, 20.8f, 14.6f)
            arcTo(7.2f, 7.2f, 0f, false, true, 14.5f, 3.2f); close()
        }
    }

    /** Film frame with a play triangle. */
    val Film: ImageVector by lazy {
        icon("film") {
            // Even-odd fill turns the triangle inside the frame into a hole.
            rr(3f, 4f, 18f, 16f, 3f)
            moveTo(10f, 8.5f); lineTo(15.5f, 12f); lineTo(10f, 15.5f); close()
        }
    }

    /** Window minimise — a dash. */
    val Minimize: ImageVector by lazy { icon("min") { rr(5f, 11f, 14f, 2.2f, 1.1f) } }

    /** Window maximise — a square. */
    val Maximize: ImageVector by lazy { icon("max") { rr(5f, 5f, 14f, 14f, 3f); rr(7.2f, 7.2f, 9.6f, 9.6f, 1.6f) } }

    /** Window restore — two overlapping squares. */
    val Restore: ImageVector by lazy {
        icon("restore") {
            // Each inner square is inset 2.2 from its outer one, leaving a 2.2-wide outline for
            // each window.
            rr(4f, 8f, 12f, 12f, 2.5f); rr(6.2f, 10.2f, 7.6f, 7.6f, 1f)
            rr(8f, 4f, 12f, 12f, 2.5f); rr(10.2f, 6.2f, 7.6f, 7.6f, 1f)
        }
    }

    /** Microphone. */
    val Voice: ImageVector by lazy {
        icon("voice") {
            // The radius is half the 6-unit width, so both ends of the capsule are fully round.
            rr(9f, 2f, 6f, 12f, 3f)
            // The outer curve spans x=5 to 19 and the inner curve x=6.6 to 17.4. Together they
            // form a 1.6-thick cradle that joins a stem from y=17.9 to 21, all as one closed
            // outline.
            moveTo(5f, 11f); lineTo(6.6f, 11f); quadTo(6.6f, 16.4f, 12f, 16.4f); quadTo(17.4f, 16.4f, 17.4f, 11f); lineTo(19f, 11f)
            quadTo(19f, 17.2f, 12.8f, 17.9f); lineTo(12.8f, 21f); lineTo(11.2f, 21f)
            lineTo(11.2f, 17.9f); quadTo(5f, 17.2f, 5f, 11f); close()
        }
    }
}
