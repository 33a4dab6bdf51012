// Stand-in for the UI runtime's colour filter, handing on to android.graphics.ColorFilter; its
// companion packs offsets and sizes: x (or width) as float bits in the high 32 bits, y in the low.
package color

class ColorFilter(val nativeColorFilter: android.graphics.ColorFilter) {
    companion object {
        fun offset(x: Float, y: Float): Long =
            (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)

        /** A size of whole pixels (width in the high 32 bits, height in the low) as a float size. */
        fun toSize(intSize: Long): Long = offset((intSize shr 32).toFloat(), intSize.toInt().toFloat())
    }
}
