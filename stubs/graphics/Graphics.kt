// Stand-in for the UI runtime's graphics types: the canvas and native path are Android's; a brush
// sets up a Paint for an area of a packed float size.
package graphics

import android.graphics.Paint

typealias Canvas = android.graphics.Canvas

typealias NativePath = android.graphics.Path

fun interface Brush {
    /**
     * This takes no alpha, unlike Compose's Brush.applyTo.
     */
    fun applyTo(size: Long, paint: Paint)
}
