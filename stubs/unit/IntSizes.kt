// Stand-in for the UI runtime's sizes of whole pixels: width in the high 32 bits, height in the low.
package unit

import geometry.Offsets

object IntSizes {
    /** The same size with float width and height, packed as Offsets.offset packs. */
    fun toSize(intSize: Long): Long = Offsets.offset((intSize shr 32).toFloat(), intSize.toInt().toFloat())
}
