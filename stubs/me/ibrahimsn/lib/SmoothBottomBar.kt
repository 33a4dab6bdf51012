// Stand-in for me.ibrahimsn.lib.SmoothBottomBar (no registry here serves it): a row of menu items
// tied to a NavController; the item of the current destination shows selected.
package me.ibrahimsn.lib

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.Menu
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.ui.NavigationUI

/**
 * Adds one equal-width text view per menu item; clicking one navigates to its item, and each
 * destination change selects the views whose item id appears in the destination's hierarchy.
 */
class SmoothBottomBar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun setupWithNavController(menu: Menu, navController: NavController) {
        removeAllViews()
        val textColors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(Color.WHITE, Color.GRAY)
        )
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            addView(TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER
                setTextColor(textColors)
                setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null)
                setOnClickListener { NavigationUI.onNavDestinationSelected(item, navController) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        navController.addOnDestinationChangedListener { _, destination, _ ->
            for (i in 0 until childCount) {
                getChildAt(i).isSelected = destination.hierarchy.any { it.id == menu.getItem(i).itemId }
            }
        }
    }
}
