// Stand-in for the UI runtime's math helpers.
package math

object MathUtils {
    fun roundToInt(value: Float): Int = Math.round(value)
}
