// Stand-in for the UI runtime's offset accessors: unpacks what ColorFilter.offset packs.
package geometry

object Offsets {
    fun x(offset: Long): Float = Float.fromBits((offset shr 32).toInt())

    fun y(offset: Long): Float = Float.fromBits(offset.toInt())
}
