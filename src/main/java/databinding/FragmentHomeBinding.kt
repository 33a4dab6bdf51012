package databinding

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Views of fragment_home.
 */
class FragmentHomeBinding(val root: ConstraintLayout)
