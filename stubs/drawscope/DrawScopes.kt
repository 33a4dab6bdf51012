// Stand-in for the UI runtime's draw scopes. CanvasDrawScope draws for real on the
// android.graphics.Canvas of its draw params: a colour is ARGB in the low 32 bits of a Long, a blend
// mode is an android.graphics.BlendMode ordinal, offsets and sizes are packed as Offsets.offset
// packs them (a corner radius too: x and y radius).
package drawscope

import android.graphics.BlendMode
import android.graphics.Paint
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.LayoutDirection
import density.Density
import geometry.Offsets
import graphics.Brush
import graphics.Canvas
import graphics.NativePath
import kotlin.math.roundToInt

interface DrawScope : Density {
    val layoutDirection: LayoutDirection

    fun drawContext(): DrawContext

    fun size(): Long

    fun drawRect(color: Long, topLeft: Long, size: Long, alpha: Float, style: DrawStyle, colorFilter: ColorFilter?, blendMode: Int)

    fun drawRect(brush: Brush, topLeft: Long, size: Long, alpha: Float, style: DrawStyle, colorFilter: ColorFilter?, blendMode: Int)

    fun drawRoundRect(color: Long, topLeft: Long, size: Long, cornerRadius: Long, style: DrawStyle, alpha: Float, colorFilter: ColorFilter?, blendMode: Int)

    fun drawRoundRect(brush: Brush, topLeft: Long, size: Long, cornerRadius: Long, alpha: Float, style: DrawStyle, colorFilter: ColorFilter?, blendMode: Int)

    fun drawPath(path: NativePath, color: Long, alpha: Float, style: DrawStyle, colorFilter: ColorFilter?, blendMode: Int)

    fun drawPath(path: Path, brush: Brush, alpha: Float, style: DrawStyle, colorFilter: ColorFilter?, blendMode: Int)
}

interface ContentDrawScope : DrawScope {
    fun drawContent()
}

class DrawContext(private val params: CanvasDrawScope.DrawParams) {
    val canvas: Canvas get() = params.canvas
}

/**
 * This is not a DrawScope here, unlike Compose's CanvasDrawScope, which implements DrawScope; the
 * draw methods below only match its signatures.
 */
class CanvasDrawScope : Density {
    class DrawParams(var density: Density, var layoutDirection: LayoutDirection, var canvas: Canvas, var size: Long)

    /**
     * The default canvas is a plain Android Canvas with no bitmap, whereas Compose's
     * CanvasDrawScope starts with a canvas that throws on every call.
     */
    val drawParams = DrawParams(
        object : Density {
            override val density = 1f
            override val fontScale = 1f
        },
        LayoutDirection.Ltr, Canvas(), 0L,
    )
    val drawContext = DrawContext(drawParams)

    override val density: Float get() = drawParams.density.density
    override val fontScale: Float get() = drawParams.density.fontScale

    fun size(): Long = drawParams.size

    fun drawRect(color: Long, topLeft: Long, size: Long, alpha: Float, style: DrawStyle, colorFilter: ColorFilter?, blendMode: Int) =
        drawRect(solid(color), topLeft, size, alpha, style, colorFilter, blendMode)

    fun drawRect(brush: Brush, topLeft: Long, size: Long, alpha: Float, style: DrawStyle, colorFilter: ColorFilter?, blendMode: Int) {
        val x = Offsets.x(topLeft)
        val y = Offsets.y(topLeft)
        drawParams.canvas.drawRect(x, y, x + Offsets.x(size), y + Offsets.y(size), paint(brush, size, alpha, style, colorFilter, blendMode))
    }

    fun drawRoundRect(color: Long, topLeft: Long, size: Long, cornerRadius: Long, style: DrawStyle, alpha: Float, colorFilter: ColorFilter?, blendMode: Int) =
        drawRoundRect(solid(color), topLeft, size, cornerRadius, alpha, style, colorFilter, blendMode)

    fun drawRoundRect(brush: Brush, topLeft: Long, size: Long, cornerRadius: Long, alpha: Float, style: DrawStyle, colorFilter: ColorFilter?, blendMode: Int) {
        val x = Offsets.x(topLeft)
        val y = Offsets.y(topLeft)
        drawParams.canvas.drawRoundRect(
            x, y, x + Offsets.x(size), y + Offsets.y(size), Offsets.x(cornerRadius), Offsets.y(cornerRadius),
            paint(brush, size, alpha, style, colorFilter, blendMode),
        )
    }

    fun drawPath(path: NativePath, color: Long, alpha: Float, style: DrawStyle, colorFilter: ColorFilter?, blendMode: Int) =
        drawParams.canvas.drawPath(path, paint(solid(color), size(), alpha, style, colorFilter, blendMode))

    fun drawPath(path: Path, brush: Brush, alpha: Float, style: DrawStyle, colorFilter: ColorFilter?, blendMode: Int) =
        drawParams.canvas.drawPath(path.asAndroidPath(), paint(brush, size(), alpha, style, colorFilter, blendMode))

    private fun solid(color: Long) = Brush { _, paint -> paint.color = color.toInt() }

    private fun paint(brush: Brush, size: Long, alpha: Float, style: DrawStyle, colorFilter: ColorFilter?, blendMode: Int) =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            brush.applyTo(size, this)
            this.alpha = (this.alpha * alpha).roundToInt()
            if (style is Stroke) {
                this.style = Paint.Style.STROKE
                // Only the stroke width is copied; Compose also applies the Stroke's miter limit,
                // cap, join and path effect to the paint.
                strokeWidth = style.width
            }
            this.colorFilter = colorFilter?.asAndroidColorFilter()
            this.blendMode = BlendMode.values()[blendMode]
        }
}
