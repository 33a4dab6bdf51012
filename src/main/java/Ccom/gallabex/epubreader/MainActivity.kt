/*
 * Hosts the app's navigation and its bottom bar in one activity. It hides the action bar, turns on
 * full screen, and keeps the display awake. It inflates the main layout by hand and wraps it in a
 * binding. It then sets the content view, finds the NavController, and connects the bottom bar to
 * it. The menu for the bottom bar is inflated into a PopupMenu that is never shown, so the
 * PopupMenu only serves as a ready-made Menu container.
 */
package Ccom.gallabex.epubreader

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import androidx.viewbinding.ViewBindings
import com.gallabex.epubreader.R
import databinding.ActivityMainBinding
import me.ibrahimsn.lib.SmoothBottomBar
import nav.NavHosts
import statusbar.StatusBarColors

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding
    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 状态栏全屏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        supportActionBar?.hide()
        // 屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The layout is inflated with no parent, and its root is cast to ConstraintLayout further
        // down, so a different root type throws ClassCastException.
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        // A missing bottom bar reaches the elvis and fails with the resource name.
        val bottomBar = ViewBindings.findChildViewById<SmoothBottomBar>(view, R.id.bottomBar)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.bottomBar)
            )
        val layout = view as ConstraintLayout
        binding = ActivityMainBinding(layout, bottomBar, 0)
        setContentView(layout)
        supportActionBar?.hide()
        // 黑化透明栏
        StatusBarColors.setColor(this, resources.getColor(R.color.background))
        // 查找 NavController
        navController = NavHosts.findNavController(this)
        // This lookup only works after setContentView, because findViewById searches the content
        // view that setContentView installed.
        val navHostView: View = findViewById(R.id.main_fragment)
        NavigationUI.setupActionBarWithNavController(this, navController)
        // 将底部导航栏与 NavController 连接
        val popupMenu = PopupMenu(this, null)
        popupMenu.inflate(R.menu.bottom_nav_menu) // 加载菜单
        val menu: Menu = popupMenu.menu
        // 设置底部导航栏监听
        binding.bottomBar.setupWithNavController(menu, navController)
    }
}
