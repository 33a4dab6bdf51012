// Stand-in for the UI runtime's draw style: fill, or stroke of a width in pixels.
package style

sealed class DrawStyle {
    object Fill : DrawStyle()

    class Stroke(val width: Float) : DrawStyle()
}
