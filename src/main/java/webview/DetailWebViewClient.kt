package webview

import android.webkit.WebViewClient

/**
 * Keeps pages opened from the detail page inside its WebView.
 */
class DetailWebViewClient : WebViewClient()
