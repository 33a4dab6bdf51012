// Stand-in for the UI runtime's layout direction.
package unit

enum class LayoutDirection { Ltr, Rtl }
