/*
 * Displays a bundled HTML page in a WebView and offers a close button that goes back. The page is
 * picked by the "canshu" argument.
 */
package Ccom.gallabex.epubreader.page2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import com.gallabex.epubreader.R

class YinsiFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 加载布局
        val root: View = inflater.inflate(R.layout.fragment_yinsi, container, false)

        // When there are no arguments, the WebView is left blank.
        if (arguments != null) {
            val canshu = arguments?.getString("canshu")
            val webView: WebView = root.findViewById(R.id.third_webview)
            // 启用 JavaScript
            webView.settings.apply {
                allowFileAccess = true//设置可以访问文件
                allowContentAccess = true
                javaScriptEnabled = true//如果访问的页面中有Javascript，则webview必须设置支持Javascript
            }
            // 按参数加载对应的本地网页
            webView.loadUrl("file:///android_asset/json/${canshu}.html")
        }

        val closeButton: Button = root.findViewById(R.id.third_close_button)
        closeButton.setOnClickListener {
            // This routes the press through the back dispatcher, the same way SettingFragment's
            // close button does.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        return root
    }
    override fun onStart() {
        super.onStart()
        Log.d("mmm", "onStart onStart")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
