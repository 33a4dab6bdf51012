/*
 * Runs a full-screen activity that keeps the display awake and shows a layout holding a
 * SmoothBottomBar. The layout is inflated and checked by hand, so a missing bottom bar throws
 * before anything is shown. After the content is set, the navigation controller is found and the
 * bar is wired to it, using items read from the bottom_nav_menu resource.
 */
package com.gallabex.muban

import android.os.Bundle
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import androidx.viewbinding.ViewBindings
import com.gallabex.epubreader.R
import databinding.ActivityMainBinding
import me.ibrahimsn.lib.SmoothBottomBar
import nav.NavHosts
import statusbar.StatusBarColors

class ThirdActivity : androidx.appcompat.app.AppCompatActivity() {
    lateinit var binding: ActivityMainBinding
    lateinit var navController: NavController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        supportActionBar?.hide()
        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Inflated with no parent because setContentView attaches it afterwards.
        val view = layoutInflater.inflate(R.layout.activity_third, null, false)
        val bottomBar = ViewBindings.findChildViewById<SmoothBottomBar>(view, R.id.bottomBar)
        if (bottomBar == null) {
            val resourceName = view.resources.getResourceName(R.id.bottomBar)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        val root = view as ConstraintLayout
        binding = ActivityMainBinding(root, bottomBar, 1)
        setContentView(root)
        supportActionBar?.hide()
        StatusBarColors.setColor(this, resources.getColor(R.color.background))
        navController = NavHosts.findNavController(this)
        NavigationUI.setupActionBarWithNavController(this, navController)
        // The PopupMenu serves only to inflate the menu resource into a Menu object and is never
        // shown.
        val pop = android.widget.PopupMenu(this, null)
        pop.inflate(R.menu.bottom_nav_menu)
        binding.bottomBar.setupWithNavController(pop.menu,navController)
    }
}
