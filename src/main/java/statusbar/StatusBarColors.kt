/*
 * Paints an activity's status bar one solid color; the window flag is needed for that color to be
 * drawn.
 */
package statusbar

import android.app.Activity
import android.view.WindowManager

object StatusBarColors {
    fun setColor(activity: Activity, color: Int) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }
}
