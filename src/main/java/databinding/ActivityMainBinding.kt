package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import me.ibrahimsn.lib.SmoothBottomBar

/**
 * Views of activity_main (kind 0) or activity_third (kind 1).
 */
class ActivityMainBinding(val root: ConstraintLayout, val bottomBar: SmoothBottomBar, val kind: Int)
