package databinding

import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Views of fragment_detail; kind 0 is the only layout.
 */
class FragmentDetailBinding(val root: FrameLayout, val detailWebview: WebView, val htmlTextView: TextView, val kind: Int)
