// Stand-in for the Compose activity helper's holder of the default content LayoutParams.
package e

import android.view.ViewGroup

object a_2 {
    /** LayoutParams that SecondActivity's ComposeView is set as content with: WRAP_CONTENT both ways. */
    val a = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
