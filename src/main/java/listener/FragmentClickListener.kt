/*
 * Moves the fragment's NavController to one fixed destination when a view is clicked.
 */
package listener

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.gallabex.epubreader.R

/**
 * Click handler whose kind picks the navigation: 2 FirstFragment to SecondFragment, 3 SecondFragment
 * to FirstFragment, 4 the reader's setting button to settingFragment.
 */
class FragmentClickListener(val fragment: Fragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The fragment must sit inside a NavHostFragment, or this lookup throws.
        val navController = NavHostFragment.findNavController(fragment)
        // Any other kind makes the click do nothing.
        when (kind) {
            2 -> navController.navigate(R.id.action_FirstFragment_to_SecondFragment)
            3 -> navController.navigate(R.id.action_SecondFragment_to_FirstFragment)
            4 -> navController.navigate(R.id.settingFragment)
        }
    }
}
