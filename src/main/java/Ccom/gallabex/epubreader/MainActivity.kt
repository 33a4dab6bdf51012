package Ccom.gallabex.epubreader

import a2.b_2
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavController
import com.gallabex.epubreader.R
import databinding.ActivityMainBinding
import m3.z_2
import me.ibrahimsn.lib.SmoothBottomBar
import p4.c_2

class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityMainBinding
    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 状态栏全屏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        v()?.a()
        // 屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        // The cast is to a nullable type, so a missing bottom bar reaches the elvis and fails with
        // the resource name instead of a ClassCastException.
        val bottomBar = b_2.c0(view, R.id.bottomBar) as SmoothBottomBar?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.bottomBar)
            )
        // The layout root must be a ConstraintLayout, or this cast throws.
        val layout = view as ConstraintLayout
        binding = ActivityMainBinding(layout, bottomBar, 0)
        // The content view has to be set before R.id.main_fragment is looked up below; otherwise
        // findViewById returns null and the non-null View declaration throws.
        setContentView(layout)
        v()?.a()
        // 黑化透明栏
        c_2.a(this, resources.getColor(R.color.background))
        // 查找 NavController
        navController = z_2.K(this)
        val navHostView: View = findViewById(R.id.main_fragment)
        b_2.U0(this, navController)
        // 将底部导航栏与 NavController 连接
        val popupMenu = PopupMenu(this, null)
        popupMenu.inflate(R.menu.bottom_nav_menu) // 加载菜单
        val menu: Menu = popupMenu.menu
        // 设置底部导航栏监听
        binding.bottomBar.setupWithNavController(menu, navController)
    }
}
