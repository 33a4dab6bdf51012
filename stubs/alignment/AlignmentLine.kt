// Stand-in for the UI runtime's alignment lines: a line is a map key whose merger combines two
// values of it; a horizontal line is read from y, any other line from x.
package alignment

open class AlignmentLine(val merger: (Int, Int) -> Int)

class HorizontalAlignmentLine(merger: (Int, Int) -> Int) : AlignmentLine(merger)
