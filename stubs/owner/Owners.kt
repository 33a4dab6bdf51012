// Stand-in for the UI runtime's owner: the root that layout nodes attach to, with the draw scope
// that all of its nodes draw through.
package owner

import ui.layout.DrawScopeDelegate
import ui.layout.LayoutNode

class Owner(val density: Float = 1f, val fontScale: Float = 1f) {
    val sharedDrawScope = DrawScopeDelegate()
}

object Owners {
    fun requireOwner(layoutNode: LayoutNode): Owner =
        checkNotNull(layoutNode.owner) { "LayoutNode is not attached to an owner" }
}
