/*
 * Serves as the draw scope for draw modifier nodes. drawWithNode makes one node current and points
 * the wrapped CanvasDrawScope's density, layout direction, canvas and size at that node's
 * coordinator. It then calls the node's draw and restores everything. Inside that draw,
 * drawContent passes control to the next draw node in the chain, again through drawWithNode, or
 * draws the coordinator's content when none is left. Drawing and unit calls forward to
 * canvasDrawScope, so they use whichever params the current drawWithNode call set.
 */
package ui.layout

import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.unit.LayoutDirection
import density.DensityDefaults
import drawscope.CanvasDrawScope
import drawscope.ContentDrawScope
import drawscope.DrawContext
import drawscope.DrawScope
import graphics.Brush
import graphics.Canvas
import graphics.NativePath
import owner.Owners
import unit.IntSizes

class DrawScopeDelegate : ContentDrawScope, DrawScope {
    /**
     * Holds the draw params that every forwarded call reads and that drawWithNode swaps.
     */
    val canvasDrawScope = CanvasDrawScope()

    // Set while a draw modifier node draws through this scope
    var drawingNode: DrawModifierNode? = null

    /**
     * Draws the next draw modifier node below [drawingNode]; when there is none, draws the
     * content of the coordinator that holds [drawingNode].
     */
    override fun drawContent() {
        val canvas = canvasDrawScope.drawContext.canvas
        // Throws when called outside drawWithNode, since only that call sets drawingNode.
        val drawingNode = drawingNode!!

        // Kind bits: 4 marks draw nodes, 2 marks layout nodes
        var child = drawingNode.node().child
        var nextDrawNode: DrawModifierNode? = null
        // The aggregate bits let the walk be skipped when nothing below drawingNode is a draw
        // node.
        if (child != null && child.aggregateChildKindSet and 4 != 0) {
            while (child != null) {
                val kindSet = child.kindSet
                // The search stops at the first layout node, so a draw node past it is not picked
                // here and the fallback branch draws instead.
                if (kindSet and 2 != 0) {
                    break
                }
                if (kindSet and 4 != 0) {
                    nextDrawNode = child as DrawModifierNode
                    break
                }
                child = child.child
            }
        }
        if (nextDrawNode != null) {
            val coordinator = DelegatableNodes.requireCoordinator(nextDrawNode, 4)
            // The next node draws at its own coordinator's measured size.
            val size = IntSizes.toSize(coordinator.measuredSize)
            Owners.requireOwner(coordinator.layoutNode).sharedDrawScope.drawWithNode(
                canvas,
                size,
                coordinator,
                nextDrawNode,
            )
        } else {
            var coordinator = DelegatableNodes.requireCoordinator(drawingNode, 4)
            // When drawingNode is the coordinator's tail, drawing moves to the wrapped
            // coordinator; otherwise this coordinator's performDraw runs.
            if (coordinator.tail() === drawingNode) {
                coordinator = coordinator.wrapped!!
            }
            coordinator.performDraw(canvas)
        }
    }

    fun drawWithNode(
        canvas: Canvas,
        size: Long,
        coordinator: NodeCoordinator,
        drawNode: DrawModifierNode,
    ) {
        // Previous values are kept because drawContent nests drawWithNode calls; each return
        // restores the outer node's state.
        val previousDrawNode = drawingNode
        drawingNode = drawNode
        val drawParams = canvasDrawScope.drawParams
        val prevDensity = drawParams.density
        val prevLayoutDirection = drawParams.layoutDirection
        val prevCanvas = drawParams.canvas
        val prevSize = drawParams.size
        // The coordinator serves as the density for the node's unit conversions.
        drawParams.density = coordinator
        drawParams.layoutDirection = coordinator.layoutNode.layoutDirection
        drawParams.canvas = canvas
        drawParams.size = size
        // save and restore keep canvas state changed by drawNode from reaching later drawing.
        canvas.save()
        drawNode.draw(this)
        canvas.restore()

        drawParams.density = prevDensity
        drawParams.layoutDirection = prevLayoutDirection
        drawParams.canvas = prevCanvas
        drawParams.size = prevSize
        drawingNode = previousDrawNode
    }

    /**
     * Read from drawParams, so it follows the coordinator set by drawWithNode.
     */
    override val layoutDirection: LayoutDirection
        get() = canvasDrawScope.drawParams.layoutDirection

    override fun toPx(value: Float): Float {
        return canvasDrawScope.toPx(value)
    }

    override fun drawRoundRect(
        brush: Brush,
        topLeft: Long,
        size: Long,
        cornerRadius: Long,
        alpha: Float,
        style: DrawStyle,
        colorFilter: ColorFilter?,
        blendMode: Int,
    ) {
        canvasDrawScope.drawRoundRect(brush, topLeft, size, cornerRadius, alpha, style, colorFilter, blendMode)
    }

    /**
     * Returns the same context that drawContent takes its canvas from.
     */
    override fun drawContext(): DrawContext {
        return canvasDrawScope.drawContext
    }

    override fun size(): Long {
        return canvasDrawScope.size()
    }

    override fun drawPath(
        path: NativePath,
        color: Long,
        alpha: Float,
        style: DrawStyle,
        colorFilter: ColorFilter?,
        blendMode: Int,
    ) {
        canvasDrawScope.drawPath(path, color, alpha, style, colorFilter, blendMode)
    }

    /**
     * Rounding goes through DensityDefaults with canvasDrawScope as the density source.
     */
    override fun roundToPx(value: Float): Int {
        return DensityDefaults.roundToPx(canvasDrawScope, value)
    }

    override fun drawRect(
        brush: Brush,
        topLeft: Long,
        size: Long,
        alpha: Float,
        style: DrawStyle,
        colorFilter: ColorFilter?,
        blendMode: Int,
    ) {
        canvasDrawScope.drawRect(brush, topLeft, size, alpha, style, colorFilter, blendMode)
    }

    /**
     * Size and Long conversions also go through DensityDefaults against canvasDrawScope.
     */
    override fun toSize(value: Long): Long {
        return DensityDefaults.toSize(value, canvasDrawScope)
    }

    override fun toPx(value: Long): Float {
        return DensityDefaults.toPx(value, canvasDrawScope)
    }

    override fun drawPath(path: Path, brush: Brush, alpha: Float, style: DrawStyle, colorFilter: ColorFilter?, blendMode: Int) {
        canvasDrawScope.drawPath(
            path,
            brush,
            alpha,
            style,
            colorFilter,
            blendMode,
        )
    }

    override fun drawRoundRect(
        color: Long,
        topLeft: Long,
        size: Long,
        cornerRadius: Long,
        style: DrawStyle,
        alpha: Float,
        colorFilter: ColorFilter?,
        blendMode: Int,
    ) {
        canvasDrawScope.drawRoundRect(color, topLeft, size, cornerRadius, style, alpha, colorFilter, blendMode)
    }

    override fun drawRect(
        color: Long,
        topLeft: Long,
        size: Long,
        alpha: Float,
        style: DrawStyle,
        colorFilter: ColorFilter?,
        blendMode: Int,
    ) {
        canvasDrawScope.drawRect(color, topLeft, size, alpha, style, colorFilter, blendMode)
    }

    override fun toDp(value: Int): Float {
        return canvasDrawScope.toDp(value)
    }

    override val density: Float
        get() = canvasDrawScope.density

    override val fontScale: Float
        get() = canvasDrawScope.fontScale
}
