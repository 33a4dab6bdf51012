/*
 * Orders values by applying each selector in turn; the first unequal result decides, and nulls
 * sort first.
 */
package app.sort

class SelectorComparator(val selectors: Array<(Any?) -> Comparable<*>?>) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        var r = 0
        for (selector in selectors){
            r = compareValues(selector(o1), selector(o2))
            if (r != 0)
                break
        }
        return r
    }
}
