package databinding

import android.widget.Button
import androidx.core.widget.NestedScrollView

/**
 * Views of fragment_first (kind 0) or fragment_second (kind 1).
 */
class FragmentBinding(val root: NestedScrollView, val button: Button, val kind: Int)
