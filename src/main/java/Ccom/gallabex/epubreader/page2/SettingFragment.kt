/*
 * Provides a settings screen with three cards and a close button. Each card opens yinsiFragment
 * with its own "canshu" value, and the receiving fragment builds a local page path from that
 * value. The close button sends a back press through the activity's dispatcher.
 */
package Ccom.gallabex.epubreader.page2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.gallabex.epubreader.R

class SettingFragment : Fragment() {

    /**
     * These three cards are assigned in onCreateView, and reading them earlier throws.
     */
    lateinit var yinsiCardView: CardView
    lateinit var xieyiCardView: CardView
    lateinit var fankuiCardView: CardView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 加载布局
        val root: View = inflater.inflate(R.layout.fragment_setting, container, false)
        yinsiCardView = root.findViewById(R.id.yinsi_card)
        xieyiCardView = root.findViewById(R.id.xieyi_card)
        fankuiCardView = root.findViewById(R.id.fankui_card)

        // 设置不同的参数并导航
        yinsiCardView.setOnClickListener {
            navigateToYinsiFragment("yinsi")
        }
        xieyiCardView.setOnClickListener {
            navigateToYinsiFragment("xieyi")
        }
        fankuiCardView.setOnClickListener {
            navigateToYinsiFragment("fankui")
        }

        val closeButton: Button = root.findViewById(R.id.third_close_button2)
        closeButton.setOnClickListener {
            // Going through the dispatcher lets any registered back callbacks handle the press
            // first; if none is enabled, the activity's default back behaviour runs.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        return root
    }
    private fun navigateToYinsiFragment(param: String) {
        // 创建一个包含参数的 Bundle
        val bundle = Bundle()
        // The key must stay "canshu", because YinsiFragment reads that exact key.
        bundle.putString("canshu", param)
        Log.d("mmm", param)
        // 使用 Navigation 组件导航
        NavHostFragment.findNavController(this)
            .navigate(R.id.yinsiFragment, bundle, null)
    }

    override fun onStart() {
        super.onStart()
        Log.d("mmm", "onStart onStart")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
