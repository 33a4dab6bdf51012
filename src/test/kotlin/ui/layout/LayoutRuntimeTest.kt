/*
 * Checks the layout runtime under Robolectric on four behaviours: how children's alignment lines
 * merge into the parent through their coordinator offsets, and which requests a child's line
 * changes send to its parent. It also checks the order in which draw modifier nodes and child
 * content paint into a bitmap, and how ChildFilter treats a node that has lost its owner. Every
 * node shares one Owner.
 */
package ui.layout

import alignment.AlignmentLine
import alignment.HorizontalAlignmentLine
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import drawscope.ContentDrawScope
import geometry.Offsets
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import owner.Owner

/**
 * Native graphics mode makes Robolectric render into real Bitmaps, which the drawing test reads
 * pixel by pixel.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LayoutRuntimeTest {
    private val owner = Owner()

    @Test
    fun childLinesMergeThroughTheirOffsetsIntoTheParent() {
        val baseline = HorizontalAlignmentLine { a, b -> minOf(a, b) }
        val start = AlignmentLine { a, b -> maxOf(a, b) }
        val parent = LayoutNode(owner)
        // a child whose layout modifier moves its content by (4, 4), placed at (0, 10)
        val padded = LayoutNode(owner, listOf(ModifierNode(2)))
        padded.innerCoordinator().measureResult(20, 20, mapOf(baseline to 5, start to 1))
        padded.innerCoordinator().place(4, 4)
        padded.outerCoordinator.place(0, 10)
        val plain = LayoutNode(owner).apply { innerCoordinator().measureResult(20, 20, mapOf(baseline to 7, start to 2)) }
        plain.innerCoordinator().place(30, 14)
        val unplaced = LayoutNode(owner).apply { innerCoordinator().measureResult(20, 20, mapOf(baseline to 0, start to 99)) }
        listOf(padded, plain, unplaced).forEach(parent::insertChild)

        parent.layoutChildren()
        // Baseline is read from y and merged by min: padded gives 5 + 4 + 10 = 19 and plain gives
        // 7 + 14 = 21, so 19. Start is read from x and merged by max: padded gives 1 + 4 + 0 = 5
        // and plain gives 2 + 30 = 32, so 32. The unplaced child's values must be ignored, or
        // start would be 99.
        assertEquals(mapOf(baseline to 19, start to 32), parent.alignmentLinesOwner().alignmentLines)
        assertFalse(parent.alignmentLinesOwner().dirty)
    }

    @Test
    fun changesAskTheParentToMeasureOrLayOut() {
        val parent = LayoutNode(owner)
        val child = LayoutNode(owner).also(parent::insertChild)
        val lines = child.alignmentLinesOwner()
        lines.positionChanged = true
        lines.propagateChanges()
        assertTrue(parent.layoutRequested)
        assertFalse(parent.measureRequested)
        lines.widthChanged = true
        lines.propagateChanges()
        assertTrue(parent.measureRequested)
        assertTrue(parent.alignmentLinesOwner().dirty)
    }

    /** Fills its area (inset by [inset]) with [color], then draws its content. */
    private class FillNode(val color: Int, val inset: Float) : ModifierNode(4), DrawModifierNode {
        override fun node() = this

        override fun draw(scope: ContentDrawScope) {
            val w = Offsets.x(scope.size())
            val h = Offsets.y(scope.size())
            // Only the colour's low 32 bits carry ARGB, so the sign extension from toLong does no
            // harm. The rect runs from the origin to (w - inset, h - inset), so an inset of 10 on
            // a 30 by 30 node covers 20 by 20.
            scope.drawRect(color.toLong(), Offsets.offset(0f, 0f), Offsets.offset(w - inset, h - inset), 1f, Fill, null, 3)
            scope.drawContent()
        }
    }

    @Test
    fun drawNodesDrawInChainOrderThenTheWrappedContent() {
        // The layout node ModifierNode(2) puts both fill nodes on the outer coordinator, so the
        // inner coordinator has no draw node and only draws the children.
        val node = LayoutNode(owner, listOf(FillNode(Color.RED, 0f), FillNode(Color.BLUE, 10f), ModifierNode(2)))
        node.outerCoordinator.measureResult(30, 30)
        node.outerCoordinator.place(0, 0)
        val child = LayoutNode(owner, listOf(FillNode(Color.GREEN, 0f))).also(node::insertChild)
        child.outerCoordinator.measureResult(10, 10)
        child.outerCoordinator.place(5, 5)
        val bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)
        node.outerCoordinator.draw(Canvas(bitmap))
        // On each axis RED covers 0 to 30, BLUE 0 to 20 and the child's GREEN 5 to 15. So (8,8)
        // shows GREEN on top, (17,17) shows BLUE and (25,25) shows RED alone, which holds only if
        // each fill is drawn before its content.
        assertEquals(listOf(Color.GREEN, Color.BLUE, Color.RED), listOf(bitmap.getPixel(8, 8), bitmap.getPixel(17, 17), bitmap.getPixel(25, 25)))
    }

    @Test
    fun childFilterKeepsOnlyScopesThatAreNoLongerValid() {
        val node = LayoutNode(owner)
        // ChildFilter should be true only once the node has no owner, which is when isValid turns
        // false.
        assertFalse(ChildFilter(node))
        node.owner = null
        assertTrue(ChildFilter(node))
    }
}
