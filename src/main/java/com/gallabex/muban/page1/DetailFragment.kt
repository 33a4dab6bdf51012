/*
 * Shows one article in a WebView. The HTML is read from an app asset or a network URL given by the
 * html_path argument. Only the first article element is kept, wrapped in a page with its own card
 * styling and script. Views are checked by hand in onCreateView, and the binding lives until
 * onDestroyView. Loading runs in a coroutine tied to the view lifecycle, with reading on the IO
 * dispatcher and WebView calls made back on the main thread.
 */
package com.gallabex.muban.page1

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.coroutineScope
import androidx.viewbinding.ViewBindings
import com.gallabex.epubreader.R
import databinding.FragmentDetailBinding
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import webview.DetailWebViewClient

class DetailFragment : Fragment() {

    companion object {
        const val defaultIndex = 0
    }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    var binding: FragmentDetailBinding? = null
    /**
     * Assigned in onViewCreated before the loading coroutine starts, which reads it when the
     * content arrives.
     */
    lateinit var detailWebView: WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_detail, container, false)
        // id of the view reported as missing
        var missingId = R.id.detail_webview
        val webView = ViewBindings.findChildViewById<WebView>(view, R.id.detail_webview)
        if (webView != null) {
            // Updated before the text view lookup so that a failure after the WebView is found
            // names the text view.
            missingId = R.id.html_text_view
            val textView = ViewBindings.findChildViewById<TextView>(view, R.id.html_text_view)
            if (textView != null) {
                val root = view as FrameLayout
                binding = FragmentDetailBinding(root, webView, textView, 0)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 隐藏TextView，显示WebView
        binding!!.htmlTextView.visibility = View.GONE
        // The text view stays hidden, so all content goes through the WebView.
        detailWebView = binding!!.detailWebview
        detailWebView.visibility = View.VISIBLE

        // 配置WebView
        val webSettings = detailWebView.settings
        webSettings.apply {
            // JavaScript must be on for the wrapper's script to restyle entries.
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            // Pinch zoom works without showing the on-screen zoom buttons.
            displayZoomControls = false
        }

        detailWebView.webViewClient = DetailWebViewClient()

        // 获取传递的文件路径
        val filePath = arguments?.getString("html_path")
        // With no html_path argument, nothing is loaded.
        filePath?.let {
            // Launched in the view lifecycle scope, so destroying the view cancels the read.
            viewLifecycleOwner.lifecycle.coroutineScope.launch {
                try {
                    // Both branches block on I/O, so they run off the main thread; the text comes
                    // back to the main thread for the WebView.
                    val htmlContent = withContext(Dispatchers.IO) {
                        when {
                            it.startsWith("file:///android_asset/") -> {
                                // 处理本地assets文件
                                val assetPath = if (it.startsWith("file:///android_asset/"))
                                    it.substring("file:///android_asset/".length)
                                else it
                                // use closes the stream even if reading throws.
                                requireContext().assets.open(assetPath).bufferedReader().use { reader ->
                                    reader.readText()
                                }
                            }
                            else -> {
                                // 处理网络链接
                                URL(it).openStream().bufferedReader().use { stream ->
                                    stream.readText()
                                }
                            }
                        }
                    }

                    // 包装内容为卡片式布局
                    val wrappedContent = wrapArticleHtml(htmlContent)
                    // The page is passed as a string in UTF-8, with no base URL or history URL.
                    detailWebView.loadDataWithBaseURL(null, wrappedContent, "text/html", "UTF-8", null)

                } catch (e: CancellationException) {
                    // Rethrown so that cancellation is not caught by the general handler below and
                    // shown as an error.
                    throw e
                } catch (e: Exception) {
                    // Any other failure, such as a missing asset, a network error or a bad URL,
                    // shows an inline error. The message is HTML-escaped so it cannot break the
                    // markup, and a null message prints as the text null.
                    detailWebView.loadData(
                        "<html><body><p style='color:red;padding:16px;'>获取内容失败: ${TextUtils.htmlEncode(e.message.toString())}</p></body></html>",
                        "text/html",
                        "UTF-8"
                    )
                }
            }
        }
    }

    /**
     * Builds the page that is actually shown. Everything outside the first article element,
     * including the source page's head, is dropped. The page hides images and buttons. Once the
     * DOM is ready, its script renames classes inside entries whose class contains bg- to card,
     * character, pinyin, definition and example, so the embedded styles apply. Within each entry,
     * the first div.ml-4 becomes the definition and later ones become examples.
     */
    private fun wrapArticleHtml(articleHtml: String): String {
        // 提取article标签中的内容
        val articlePattern = "<article[^>]*>(.*?)</article>".toRegex(setOf(RegexOption.DOT_MATCHES_ALL))
        // DOT_MATCHES_ALL lets the lazy group span line breaks, but it stops at the first closing
        // tag. For example, with <article id=x><p>a</p></article>, the group is <p>a</p>.
        val articleMatch = articlePattern.find(articleHtml)
        // With no article element, a fixed placeholder paragraph is shown instead of the fetched
        // page.
        val articleContent = articleMatch?.groupValues?.get(1) ?: "<p>未找到文章内容</p>"

        // 创建完整的HTML包装
        return """
    <!DOCTYPE html>
    <html>
    <head>
        <meta charset="UTF-8">
        <meta name="viewport" content="width=device-width, initial-scale=1.0">
        <style>
            @import url('https://fonts.googleapis.com/css2?family=Noto+Sans+SC:wght@300;400;500;700&display=swap');
            
            body {
                font-family: 'Noto Sans SC', -apple-system, sans-serif;
                -webkit-font-smoothing: antialiased;
                line-height: 1.6;
                color: #1c1c1e;
                background-color: #f5f5f5;
                padding: 12px;
            }
            
            .card {
                background: white;
                border-radius: 8px;
                box-shadow: 0 1px 3px rgba(0,0,0,0.05);
                margin-bottom: 16px;
                padding: 16px;
                overflow: hidden;
            }
            
            .character {
                font-size: 32px;
                font-weight: 700;
                color: #000000;
                margin-bottom: 8px;
            }
            
            .pinyin {
                font-size: 16px;
                color: #555555;
                margin-bottom: 12px;
            }
            
            .definition {
                color: #333333;
                font-size: 16px;
                line-height: 1.6;
                margin-bottom: 8px;
            }
            
            .example {
                color: #666666;
                font-size: 15px;
                line-height: 1.5;
                margin-top: 12px;
                padding-left: 12px;
                border-left: 2px solid #eeeeee;
            }
            
            /* 隐藏所有图片和按钮 */
            img, button, .mybadge, .mybadge-clean {
                display: none !important;
            }
        </style>
    </head>
    <body>
        <div class="card-container">
            $articleContent
        </div>
        
        <script>
            document.addEventListener('DOMContentLoaded', function() {
                // 转换每个词条为卡片
                const entries = document.querySelectorAll('div[class*="bg-"]');
                entries.forEach(entry => {
                    entry.className = 'card';
                    
                    // 处理主要字符
                    const charElement = entry.querySelector('span.text-4xl');
                    if (charElement) {
                        charElement.className = 'character';
                    }
                    
                    // 处理拼音
                    const pinyinElements = entry.querySelectorAll('.PS_jp_dig');
                    pinyinElements.forEach(py => {
                        py.className = 'pinyin';
                    });
                    
                    // 处理定义和例句
                    const definitions = entry.querySelectorAll('div.ml-4');
                    definitions.forEach((def, index) => {
                        if (index === 0) {
                            def.className = 'definition';
                        } else {
                            def.className = 'example';
                        }
                    });
                });
            });
        </script>
    </body>
    </html>
    """.trimIndent()
    }
}
