/*
 * Replaces the page's JavaScript confirm() with a native AlertDialog whose buttons settle the
 * pending JsResult.
 */
package Ccom.gallabex.epubreader.page1

import android.app.AlertDialog
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

class HomeWebChromeClient( private val fragment: HomeFragment ): WebChromeClient() {

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle("提示")
            .setMessage(message)
            .setPositiveButton("确定") { _, _ ->
                result.confirm()
            }
            .setNegativeButton("取消") { _, _ ->
                result.cancel()
            }
            .setOnCancelListener { result.cancel() }
            .show()
        // Returning true tells the WebView this class handles the dialog. The script then waits
        // until confirm or cancel is called, and dismissing the dialog counts as cancel.
        return true
    }

}
