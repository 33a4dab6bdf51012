/*
 * Hosts a WebView that loads a remote reader page, hides two of its navigation links after every
 * page load, and supplies files to the page's file-chooser requests. The first request is answered
 * at once with the URI passed in the "epub_uri" argument. Later requests store their callback in
 * filePathCallback or fileCallback and launch the system picker through launchFilePicker.
 * onActivityResult then answers and clears whichever callback is pending, and onDestroyView
 * answers any that is still pending with null. After each chooser request at most one of the two
 * callback fields is set.
 */
package com.gallabex.muban.page2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.gallabex.epubreader.R
import listener.FragmentClickListener

class EpubReaderFragment : Fragment() {

    /**
     * Set in onCreateView; onDestroyView destroys it, so it must not be used after the view is
     * gone.
     */
    lateinit var webView: WebView
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    var fileCallback: ValueCallback<Uri>? = null
    // The file picked on the Dashboard, sent as the "epub_uri" string
    var epubUri: Uri? = null

    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_epub_reader, container, false)
        webView = rootView.findViewById(R.id.webView)
        // A missing argument leaves epubUri null, so even the first chooser request goes to the
        // system picker.
        epubUri = arguments?.getString("epub_uri")?.let(Uri::parse)
        rootView.findViewById<Button>(R.id.button_setting).setOnClickListener(FragmentClickListener(this, 4))

        return rootView
    }

    override fun onDestroyView() {
        // 释放未完成的文件选择回调
        filePathCallback?.onReceiveValue(null)
        fileCallback?.onReceiveValue(null)
        // Cleared after answering so a later result or failure path cannot answer the same
        // callback a second time.
        filePathCallback = null
        fileCallback = null
        webView.destroy() // 销毁WebView，释放资源
        super.onDestroyView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 1. 配置WebView
        val settings = webView.settings
        // JavaScript is needed both by the page and by the link-hiding script run through
        // evaluateJavascript in onPageFinished.
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.domStorageEnabled = true


        // 2. 设置WebViewClient
        webView.webViewClient = object : WebViewClient() {
            // 监听页面加载完成
            override fun onPageFinished(view: WebView?, url: String?) {
                // The script runs after each finished load, hides only the first anchor matching
                // each href, and misses anchors added to the page later.
                super.onPageFinished(view, url)

                // 要执行的JavaScript代码
                val hideLinksScript = """
            // 方法1：通过href属性直接隐藏目标元素
            var targetElement = document.querySelector('a[href="/dir"]');
            if (targetElement) {
                targetElement.style.display = 'none';
            }
            
            var targetElement2 = document.querySelector('a[href="/setting"]');
            if (targetElement2) {
                targetElement2.style.display = 'none';
            }

            // 方法2：如果方法1不生效，可以尝试更具体的路径
            // var targetElement = document.querySelector('a.css-2fpoud[href="/dir"]');
            // if (targetElement) {
            //     targetElement.style.display = 'none';
            // }

            // 方法3：如果元素是动态加载的，可以设置一个定时器持续检查
            // var checkInterval = setInterval(function() {
            //     var targetElement = document.querySelector('a[href="/dir"]');
            //     if (targetElement) {
            //         targetElement.style.display = 'none';
            //         clearInterval(checkInterval);
            //     }
            // }, 200);
            """.trimIndent()

                // 执行JS
                webView.evaluateJavascript(hideLinksScript, null)
            }
        }
        // 3. 设置WebChromeClient，处理文件上传请求
        webView.webChromeClient = object : WebChromeClient() {

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true means this fragment will answer filePathCallback. It must be
                // answered once, null included, or the page's chooser request never completes.
                // The Dashboard's file answers the first request instead of a second picker.
                epubUri?.let {
                    // Cleared before answering, so the Dashboard's file is handed over once and
                    // every later request opens the picker.
                    epubUri = null
                    filePathCallback?.onReceiveValue(arrayOf(it))
                    return true
                }
                // Kept so onActivityResult can answer this request; the legacy callback is dropped
                // so only one is pending.
                this@EpubReaderFragment.filePathCallback = filePathCallback
                this@EpubReaderFragment.fileCallback = null // 清空旧的回调
                launchFilePicker()
                return true
            }

            // 为低版本兼容
            fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                // Legacy single-URI path: it never uses epubUri and always opens the picker,
                // answered later through fileCallback.
                this@EpubReaderFragment.fileCallback = uploadMsg
                this@EpubReaderFragment.filePathCallback = null
                launchFilePicker()
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
                this@EpubReaderFragment.fileCallback = uploadMsg
                this@EpubReaderFragment.filePathCallback = null
                launchFilePicker()
            }

            // android-all exposes WebChromeClient's hidden method of this signature; the SDK hides it
            @Suppress("VIRTUAL_MEMBER_HIDDEN")
            fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                this@EpubReaderFragment.fileCallback = uploadMsg
                this@EpubReaderFragment.filePathCallback = null
                launchFilePicker()
            }
        }

        // 4. 加载网页
        webView.loadUrl("https://epub-reader.example/")
    }

    // 用于启动文件选择器的函数
    companion object {
        const val REQUEST_NONE = 0

        /**
         * An extension on the fragment, so it reads and clears the fragment's pending callbacks
         * and can call startActivityForResult.
         */
        fun EpubReaderFragment.launchFilePicker() {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            // CATEGORY_OPENABLE limits results to URIs that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE)

            // Any type, narrowed to EPUB/ZIP through EXTRA_MIME_TYPES
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/epub+zip", "application/zip", "application/x-zip-compressed"))

            try {
                // Use startActivityForResult to keep the request code consistent with onActivityResult
                startActivityForResult(Intent.createChooser(intent, "选择文件"), 100)
            } catch (ex: ActivityNotFoundException) {
                // With no app to handle the chooser, the pending request is answered with null at
                // once so the page is not left waiting.
                filePathCallback?.onReceiveValue(null)
                fileCallback?.onReceiveValue(null)
                filePathCallback = null
                fileCallback = null
                Toast.makeText(requireContext(), "无法打开文件选择器", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only the request code launchFilePicker uses is handled; other results are left to super.
        if (requestCode != 100) return

        // Only intent.data is read, so a single URI is returned; a cancelled picker or a result
        // without data gives null.
        val result = if (resultCode == Activity.RESULT_OK) {
            intent?.data
        } else {
            null
        }

        // Handle the onShowFileChooser callback
        filePathCallback?.let {
            if (result != null) {
                it.onReceiveValue(arrayOf(result)) // Return the selected file URI
            } else {
                it.onReceiveValue(null) // Cancelled or failed
            }
            filePathCallback = null
        }

        // Handle the openFileChooser callback
        fileCallback?.let {
            if (result != null) {
                it.onReceiveValue(result)
            } else {
                it.onReceiveValue(null) // Cancelled or failed
            }
            fileCallback = null
        }
    }

}
