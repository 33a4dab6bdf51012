// Stand-in for the UI runtime's density: dp and sp to pixels. A packed dp size holds float bits
// like Offsets.offset; a packed sp value holds the float bits of sp in its low 32 bits.
package density

import geometry.Offsets
import kotlin.math.roundToInt

interface Density {
    val density: Float
    val fontScale: Float

    fun toPx(value: Float): Float = value * density

    fun toDp(value: Int): Float = value / density

    fun roundToPx(value: Float): Int = DensityDefaults.roundToPx(this, value)

    fun toSize(value: Long): Long = DensityDefaults.toSize(value, this)

    fun toPx(value: Long): Float = DensityDefaults.toPx(value, this)
}

object DensityDefaults {
    fun roundToPx(density: Density, value: Float): Int = density.toPx(value).roundToInt()

    fun toSize(value: Long, density: Density): Long =
        Offsets.offset(density.toPx(Offsets.x(value)), density.toPx(Offsets.y(value)))

    /**
     * The unit bits are ignored here, unlike Compose, whose TextUnit.toPx throws for any unit but
     * sp.
     */
    fun toPx(value: Long, density: Density): Float = density.toPx(Float.fromBits(value.toInt()) * density.fontScale)
}
