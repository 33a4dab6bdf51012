/*
 * Keeps flags for one layout node recording what changed in its measure, placement and parent
 * data, and turns those flags into measure and layout requests on its ancestors. It also gathers
 * its children's alignment line positions into alignmentLines, in this node's inner coordinator
 * space. Subclasses decide how lines are read from a coordinator and how positions move outward.
 * dirty is set by propagateChanges and cleared only by recalculateAlignmentLines, which first
 * re-lays-out any dirty child so that child's lines are current.
 */
package ui.layout

import alignment.AlignmentLine
import alignment.HorizontalAlignmentLine
import geometry.Offsets
import kotlin.math.roundToInt

/**
 * Owner of alignment lines.
 */
abstract class AlignmentLinesOwner(val layoutNode: LayoutNode) {
    abstract fun alignmentLinesOf(coordinator: NodeCoordinator): Map<AlignmentLine, Int>
    /**
     * Maps a packed offset out of child's space one step; recalculateLine calls it and then moves
     * on to child.wrappedBy.
     */
    abstract fun calculatePosition(child: NodeCoordinator, total: Long): Long
    abstract fun calculateAlignmentValue(node: NodeCoordinator, alignmentLine: AlignmentLine): Int

    var widthChanged = false
    var positionChanged = false
    var sizeChanged = false
    var parentDataChanged = false
    var lookaheadChanged = false
    var alignmentOwner: LayoutNode? = null
    /**
     * positionChanged is left out, so a position-only change never makes this node choose itself
     * in updateAlignmentOwner.
     */
    val hasChanges: Boolean get() = widthChanged || sizeChanged || parentDataChanged || lookaheadChanged
    var dirty = true
    val alignmentLines: HashMap<AlignmentLine, Int> = HashMap()

    fun hasAlignmentOwner(): Boolean {
        updateAlignmentOwner()
        return alignmentOwner != null
    }

    /**
     * Runs up to the root: each ancestor is marked dirty and checks its own flags, and a width
     * change asks for a new measure instead of a layout.
     */
    fun propagateChanges() {
        dirty = true
        val parent = layoutNode.parent() ?: return
        if (widthChanged) {
            parent.requestMeasure()
        } else if (sizeChanged || positionChanged) {
            parent.requestLayout()
        }
        if (parentDataChanged) {
            layoutNode.requestMeasure()
        }
        if (lookaheadChanged) {
            parent.requestLayout()
        }
        parent.alignmentLinesOwner().propagateChanges()
    }

    fun recalculateAlignmentLines() {
        alignmentLines.clear()
        // Unplaced children are skipped; for each placed one, its lines and those declared by
        // coordinators between it and this node are carried up and merged.
        layoutNode.forEachChild { child ->
            if (!child.isPlaced()) return@forEachChild
            if (child.alignmentLinesOwner().dirty) {
                child.layoutChildren()
            }
            for ((alignmentLine, position) in child.alignmentLinesOwner().alignmentLines) {
                recalculateLine(alignmentLine, position, child.innerCoordinator())
            }
            var coordinator = child.innerCoordinator().wrappedBy!!
            // Walks outward from the coordinator wrapping the child's inner one until this node's
            // inner coordinator is reached.
            while (coordinator != layoutNode.innerCoordinator()) {
                for (alignmentLine in alignmentLinesOf(coordinator).keys) {
                    recalculateLine(alignmentLine, calculateAlignmentValue(coordinator, alignmentLine), coordinator)
                }
                coordinator = coordinator.wrappedBy!!
            }
        }
        // This node's own inner coordinator lines replace merged child values for the same line
        // without going through merger.
        alignmentLines.putAll(alignmentLinesOf(layoutNode.innerCoordinator()))
        dirty = false
    }

    // Carries the line position up to this node's inner coordinator and merges it into alignmentLines
    private fun recalculateLine(alignmentLine: AlignmentLine, position: Int, coordinator: NodeCoordinator) {
        // The position is packed into both axes, so whichever axis the line reads holds it.
        var localPosition = Offsets.offset(position.toFloat(), position.toFloat())
        var coordinator = coordinator
        do {
            localPosition = calculatePosition(coordinator, localPosition)
            coordinator = coordinator.wrappedBy!!
            if (coordinator == layoutNode.innerCoordinator()) {
                break
            }
            // An outer coordinator that declares the line itself replaces the carried value, so
            // the outermost declaration wins.
            if (alignmentLinesOf(coordinator).containsKey(alignmentLine)) {
                val positionInWrapped = calculateAlignmentValue(coordinator, alignmentLine)
                localPosition = Offsets.offset(positionInWrapped.toFloat(), positionInWrapped.toFloat())
            }
        } while (true)

        // Horizontal lines take the y coordinate, vertical ones the x; a value already present is
        // combined with the new one through the line's merger.
        val value = if (alignmentLine is HorizontalAlignmentLine) {
            Offsets.y(localPosition).roundToInt()
        } else {
            Offsets.x(localPosition).roundToInt()
        }
        alignmentLines[alignmentLine] = if (alignmentLine in alignmentLines) {
            alignmentLine.merger(alignmentLines.getValue(alignmentLine), value)
        } else {
            value
        }
    }

    /**
     * A node with changes owns itself. Otherwise it takes the parent's owner when that owner has
     * changes. Failing that, it keeps a current owner that has no changes, refreshes that owner's
     * parent and adopts the parent's owner. A root without changes returns with alignmentOwner
     * left as it is.
     */
    fun updateAlignmentOwner() {
        var newAlignmentOwnerNode: LayoutNode? = layoutNode
        if (!hasChanges) {
            val parent = layoutNode.parent() ?: return
            newAlignmentOwnerNode = parent.alignmentLinesOwner().alignmentOwner?.takeIf { it.alignmentLinesOwner().hasChanges }
            if (newAlignmentOwnerNode == null) {
                newAlignmentOwnerNode = alignmentOwner?.takeIf { !it.alignmentLinesOwner().hasChanges }
                if (newAlignmentOwnerNode == null) return
                newAlignmentOwnerNode.parent()?.alignmentLinesOwner()?.updateAlignmentOwner()
                newAlignmentOwnerNode = newAlignmentOwnerNode.parent()?.alignmentLinesOwner()?.alignmentOwner
            }
        }
        alignmentOwner = newAlignmentOwnerNode
    }
}
