// Stand-in for the UI runtime's layout tree: layout nodes, their coordinators and modifier nodes.
// A node's modifier chain is split into coordinators: each layout modifier node (kind bit 2) ends a
// coordinator that wraps those of the nodes after it; the rest belong to the inner coordinator,
// which ends with a tail node of its own. A node's chain runs from its inner coordinator out to its
// outer coordinator, which its parent's inner coordinator wraps.
package ui.layout

import alignment.AlignmentLine
import androidx.compose.ui.unit.LayoutDirection
import density.Density
import drawscope.ContentDrawScope
import geometry.Offsets
import graphics.Canvas
import owner.Owner
import owner.Owners
import unit.IntSizes

interface OwnerScope {
    fun isValid(): Boolean
}

/** A modifier node; kind bits: 4 draw, 2 layout; the aggregate holds those of this node and all after it. */
open class ModifierNode(val kindSet: Int) {
    var child: ModifierNode? = null
    var aggregateChildKindSet = 0
    var coordinator: NodeCoordinator? = null
}

interface DrawModifierNode {
    fun node(): ModifierNode

    fun draw(scope: ContentDrawScope)
}

object DelegatableNodes {
    fun requireCoordinator(node: DrawModifierNode, kind: Int): NodeCoordinator {
        require(node.node().kindSet and kind != 0) { "The node is not of kind $kind" }
        return checkNotNull(node.node().coordinator) { "The node is not in a layout node's chain" }
    }
}

/** Positions and sizes are whole pixels, x (or width) in the high 32 bits, y in the low. */
class NodeCoordinator(val layoutNode: LayoutNode, private val tail: ModifierNode) : Density {
    var wrapped: NodeCoordinator? = null
    var wrappedBy: NodeCoordinator? = null
    var head: ModifierNode = tail
    var measuredSize = 0L
    var position = 0L
    var alignmentLines: Map<AlignmentLine, Int> = emptyMap()

    override val density: Float get() = Owners.requireOwner(layoutNode).density
    override val fontScale: Float get() = Owners.requireOwner(layoutNode).fontScale

    fun tail(): ModifierNode = tail

    /** The measured result: the size and the alignment lines it provides. */
    fun measureResult(width: Int, height: Int, lines: Map<AlignmentLine, Int> = emptyMap()) {
        measuredSize = pack(width, height)
        alignmentLines = lines
    }

    /** Places this coordinator in its wrapper; placing the outer one places the node. */
    fun place(x: Int, y: Int) {
        position = pack(x, y)
        if (this === layoutNode.outerCoordinator) layoutNode.placed = true
    }

    /** Draws at this coordinator's position: its first draw node, else its content. */
    fun draw(canvas: Canvas) {
        val x = (position shr 32).toFloat()
        val y = position.toInt().toFloat()
        canvas.translate(x, y)
        var node: ModifierNode? = head
        while (node != null && node.coordinator === this && node.kindSet and 4 == 0) node = node.child
        if (node != null && node.coordinator === this) {
            Owners.requireOwner(layoutNode).sharedDrawScope
                .drawWithNode(canvas, IntSizes.toSize(measuredSize), this, node as DrawModifierNode)
        } else {
            performDraw(canvas)
        }
        canvas.translate(-x, -y)
    }

    /** Draws what this coordinator wraps; the inner coordinator draws the node's placed children. */
    fun performDraw(canvas: Canvas) {
        wrapped?.draw(canvas) ?: layoutNode.forEachChild { if (it.isPlaced()) it.outerCoordinator.draw(canvas) }
    }

    private fun pack(x: Int, y: Int) = (x.toLong() shl 32) or (y.toLong() and 0xFFFFFFFFL)
}

/** Valid while attached to an owner. */
class LayoutNode(var owner: Owner?, modifiers: List<ModifierNode> = emptyList()) : OwnerScope {
    var layoutDirection = LayoutDirection.Ltr
    var placed = false
    var measureRequested = false
    var layoutRequested = false
    private var parent: LayoutNode? = null
    private val children = ArrayList<LayoutNode>()
    private val inner: NodeCoordinator
    val outerCoordinator: NodeCoordinator

    private val linesOwner = object : AlignmentLinesOwner(this) {
        override fun alignmentLinesOf(coordinator: NodeCoordinator) = coordinator.alignmentLines

        override fun calculatePosition(child: NodeCoordinator, total: Long) = Offsets.offset(
            Offsets.x(total) + (child.position shr 32).toInt(),
            Offsets.y(total) + child.position.toInt(),
        )

        override fun calculateAlignmentValue(node: NodeCoordinator, alignmentLine: AlignmentLine) =
            node.alignmentLines[alignmentLine] ?: Int.MIN_VALUE
    }

    init {
        val chain = modifiers + ModifierNode(0)
        inner = NodeCoordinator(this, chain.last())
        var coordinator = inner
        var aggregate = 0
        for (i in chain.indices.reversed()) {
            val node = chain[i]
            if (node.kindSet and 2 != 0) {
                coordinator = NodeCoordinator(this, node).also {
                    it.wrapped = coordinator
                    coordinator.wrappedBy = it
                }
            }
            node.coordinator = coordinator
            coordinator.head = node
            node.child = chain.getOrNull(i + 1)
            aggregate = aggregate or node.kindSet
            node.aggregateChildKindSet = aggregate
        }
        outerCoordinator = coordinator
    }

    override fun isValid() = owner != null

    fun parent() = parent

    /**
     * There is no check that the child lacks a parent, and the child is not attached to this
     * node's owner. Compose's LayoutNode.insertAt throws for a child that already has a parent,
     * and it attaches the child when the parent is attached.
     */
    fun insertChild(child: LayoutNode) {
        child.parent = this
        child.outerCoordinator.wrappedBy = inner
        children.add(child)
    }

    fun forEachChild(block: (LayoutNode) -> Unit) = children.forEach(block)

    /**
     * This and requestLayout only set a flag, unlike Compose, where a layout node's remeasure or
     * relayout request also reaches its owner to schedule the pass.
     */
    fun requestMeasure() {
        measureRequested = true
    }

    fun requestLayout() {
        layoutRequested = true
    }

    fun alignmentLinesOwner(): AlignmentLinesOwner = linesOwner

    fun isPlaced() = placed

    /** Lays the children out: here, brings this node's alignment lines up to date. */
    fun layoutChildren() = linesOwner.recalculateAlignmentLines()

    fun innerCoordinator() = inner
}
