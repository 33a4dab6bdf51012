/*
 * Finds the navigation controller through the activity's fragment manager, for callers that hold
 * only a FragmentActivity.
 */
package nav

import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.gallabex.epubreader.R

object NavHosts {
    /**
     * The NavController of the NavHostFragment in R.id.main_fragment; the layout's container adds
     * that fragment when it is inflated, so this works in onCreate after setContentView.
     */
    fun findNavController(activity: FragmentActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.main_fragment) as NavHostFragment).navController
}
