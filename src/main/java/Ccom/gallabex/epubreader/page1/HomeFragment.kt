/*
 * Shows bundled HTML pages in a WebView. The page is chosen by the "canshu" argument, or a default
 * page is used when the fragment has no arguments at all. Links tapped inside a page are not
 * loaded in place; each one is sent to detailFragment with the URL under "html_path". JavaScript
 * confirm dialogs go through HomeWebChromeClient. The binding only exists between onCreateView and
 * onDestroyView.
 */
package Ccom.gallabex.epubreader.page1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings
import com.gallabex.epubreader.R
import databinding.FragmentHomeBinding

class HomeFragment : Fragment() {

    private var _binding: FragmentHomeBinding? = null
    private lateinit var firstWebView: WebView

    private lateinit var homeViewModel: HomeViewModel

    var payed = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        homeViewModel = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        ).get(HomeViewModel::class.java)

        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // 检查布局中必需的控件是否存在
        val missingId = when {
            ViewBindings.findChildViewById<Button>(view, R.id.button) == null -> R.id.button
            ViewBindings.findChildViewById<WebView>(view, R.id.third_webview2) == null -> R.id.third_webview2
            else -> 0
        }
        if (missingId != 0) {
            throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(missingId)
            )
        }
        _binding = FragmentHomeBinding(view as ConstraintLayout)
        val root: View = binding.root

        // 初始化 WebView
        firstWebView = root.findViewById(R.id.third_webview2)
        // The settings and clients have to be in place before any load, so this runs before
        // loadHtmlByParameter.
        setupWebView()

        // 检查是否有参数传递并加载对应的 HTML 文件
        val canshu = arguments?.getString("canshu")

        // If arguments exist but have no "canshu" key, nothing loads: the default in setupWebView
        // is skipped because arguments is non-null, and this block is skipped because canshu is
        // null.
        canshu?.let {
            // 根据参数加载对应的 HTML 文件
            loadHtmlByParameter(it)
        }

        return root
    }

    private fun loadHtmlByParameter(parameter: String) {
        // Known keys map to fixed asset pages, and any other string falls through to the else
        // branch. For example, "shubote2" loads yueyucidian.html, and "abc" loads cjiaocheng.html.
        val htmlFilePath = when (parameter) {
            "shubote1" -> "file:///android_asset/yueyufanyi.html"
            "shubote2" -> "file:///android_asset/yueyucidian.html"
            "shubote3" -> "file:///android_asset/jiaocheng1.html"
            else -> "file:///android_asset/cjiaocheng.html"
        }

        firstWebView.loadUrl(htmlFilePath)
    }

    private fun setupWebView() {
        val webSettings = firstWebView.settings
        webSettings.allowFileAccess = true//设置可以访问文件
        webSettings.allowContentAccess = true
        webSettings.javaScriptEnabled = true//如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.domStorageEnabled = true//本地存储
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        // Passing true also deletes the on-disk cache files, not just the memory cache.
        firstWebView.clearCache(true)
        firstWebView.webChromeClient = HomeWebChromeClient(this)

        firstWebView.webViewClient = object : WebViewClient() {
            // Returning true cancels the WebView's own load for every link, so in-page navigation
            // always ends in navigateToDetail. This callback does not fire for the loadUrl calls
            // made in this class.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url?.toString()
                navigateToDetail(url!!)
                return true
            }
        }
        // 2. 加载 HTML 文件
        if (arguments == null) {
            firstWebView.loadUrl("file:///android_asset/web/yueqi/jianfan.html")
        }
    }

    private fun navigateToDetail(url: String) {
        val bundle = Bundle().apply {
            putString("html_path", url) // 传递 HTML 文件路径
        }
        // The detail destination reads the tapped URL from the "html_path" key.
        NavHostFragment.findNavController(this).navigate(R.id.detailFragment, bundle, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding here means the binding getter throws if it is used after the view
        // is destroyed.
        _binding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }


    private val binding get() = _binding!!

    override fun onStart() {
        super.onStart()

    }

}
