/*
 * These Robolectric tests drive MainActivity through its bottom bar, its navigation controller,
 * its WebView clients and its pickers. JUnit builds a new instance for each test, so every test
 * starts from a freshly set-up activity on the home page. The helpers depend on each other in
 * order. open navigates; current idles the main looper and then returns the fragment now shown;
 * webView and destination read from that settled state. Fragment transactions only finish after
 * the looper idles, so lookups must not come before that step.
 */
package Ccom.gallabex.epubreader

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.gallabex.epubreader.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * setup runs the whole create, start and resume sequence before any test body runs.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * This runs every task queued on the main looper; navigation and fragment changes complete
     * only then.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun current(): Fragment {
        idle()
        // The nav host's primary navigation fragment belongs to the current destination; the !!
        // fail the test if there is none.
        return activity.supportFragmentManager.findFragmentById(R.id.main_fragment)!!.childFragmentManager.primaryNavigationFragment!!
    }

    private fun open(id: Int, args: Bundle? = null): Fragment {
        activity.navController.navigate(id, args)
        return current()
    }

    /**
     * The view is found in the current fragment, so this must run after the navigation that shows
     * it.
     */
    private fun webView(id: Int) = shadowOf(current().requireView().findViewById<WebView>(id))

    private fun destination() = activity.navController.currentDestination!!.id

    /**
     * The children follow the order home, dashboard, setting, as the first test asserts.
     */
    private fun tab(index: Int) = activity.binding.bottomBar.getChildAt(index)

    /**
     * Opens the detail page on the given path and returns the HTML its WebView finally received.
     */
    private fun detailPage(path: String): String {
        open(R.id.detailFragment, Bundle().apply { putString("html_path", path) })
        return loaded(webView(R.id.detail_webview))
    }

    /** Waits for the detail page's read, which runs on an IO thread, to reach the WebView. */
    private fun loaded(web: ShadowWebView): String {
        // Polls up to 500 times, 10 ms apart, about 5 seconds in all. Either load method may be
        // used, and the first non-null data is returned.
        repeat(500) {
            idle()
            web.lastLoadDataWithBaseURL?.let { return it.data }
            web.lastLoadData?.let { return it.data }
            Thread.sleep(10)
        }
        throw AssertionError("nothing loaded")
    }

    @Test
    fun startsFullScreenOnHomeAndTheBottomBarSwitchesPages() {
        val flags = activity.window.attributes.flags
        // Each flag is checked with a bitwise and against the window attributes.
        assertTrue(flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(activity.getColor(R.color.background), activity.window.statusBarColor)
        assertEquals(R.id.homeFragment, destination())
        // At start only the first tab is selected.
        assertEquals(listOf(true, false, false), (0..2).map { tab(it).isSelected })

        tab(1).performClick()
        assertEquals(R.id.dashboardFragment, destination())
        tab(2).performClick()
        assertEquals(R.id.settingFragment, destination())
        assertEquals(listOf(false, false, true), (0..2).map { tab(it).isSelected })
        tab(0).performClick()
        assertEquals(R.id.homeFragment, destination())
    }

    @Test
    fun homeShowsTheIndexOrThePageItsArgumentNames() {
        // Without a canshu argument, home loads the index page.
        assertEquals("file:///android_asset/web/yueqi/jianfan.html", webView(R.id.third_webview2).lastLoadedUrl)
        // Three values name their own pages; any other value, here "other", is expected to load
        // cjiaocheng.
        val pages = mapOf("shubote1" to "yueyufanyi", "shubote2" to "yueyucidian", "shubote3" to "jiaocheng1", "other" to "cjiaocheng")
        for ((canshu, page) in pages) {
            open(R.id.homeFragment, Bundle().apply { putString("canshu", canshu) })
            assertEquals("file:///android_asset/$page.html", webView(R.id.third_webview2).lastLoadedUrl)
        }
    }

    @Test
    fun aLinkOnHomeOpensItsArticleInDetail() {
        val web = webView(R.id.third_webview2)
        val link = "file:///android_asset/web/yueqi/zi1.html"
        // A main-frame GET with a gesture, shaped like a tapped link.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the WebView does not load the link itself; the client navigates to detail and
        // passes the link as html_path.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(null, request))
        assertEquals(R.id.detailFragment, destination())
        assertEquals(link, current().requireArguments().getString("html_path"))
        val page = detailPage(link)
        // The page text is the assertion message, so a failure shows what was loaded.
        assertTrue(page, page.contains("乐 (樂)") && page.contains("class=\"card-container\""))
    }

    @Test
    fun aPageConfirmIsAnsweredByTheDialog() {
        val chrome = webView(R.id.third_webview2).webChromeClient
        // Three runs: the positive button, the negative button, and 0, which cancels the dialog
        // without pressing a button.
        val answers = listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0).map { button ->
            var confirmed = false
            // The receiver records whether the page's confirm was accepted.
            val result = JsResult { confirmed = it.result }
            // true means the chrome client shows its own dialog instead of the default one.
            assertTrue(chrome.onJsConfirm(null, null, "清除记录？", result))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("提示", shadowOf(dialog).title)
            if (button == 0) dialog.cancel() else dialog.getButton(button).performClick()
            idle()
            // Robolectric's JsResult records a cancel instead of passing it on
            if (confirmed) "confirmed" else if (shadowOf(result).wasCancelled()) "cancelled" else "open"
        }
        // Negative and plain cancel both end as cancelled; only positive confirms.
        assertEquals(listOf("confirmed", "cancelled", "cancelled"), answers)
    }

    @Test
    fun detailReadsAnHttpPageAndReportsMissingArticlesAndFailedReads() {
        // Port 0 lets the system choose a free port on loopback.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val release = CountDownLatch(1)
        server.createContext("/") { exchange ->
            release.await()
            val body = "<html><article><p>来自网络</p></article></html>".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // the page is left before its read ends: nothing reaches the left view, and it reads again on return
            open(R.id.detailFragment, Bundle().apply { putString("html_path", "http://127.0.0.1:${server.address.port}/") })
            val left = webView(R.id.detail_webview)
            open(R.id.homeFragment)
            release.countDown()
            // About a second of idling gives the released read time to finish.
            repeat(100) { idle(); Thread.sleep(10) }
            assertNull(left.lastLoadDataWithBaseURL ?: left.lastLoadData)
            // Popping back builds a new detail view that reads again; release has already counted
            // down, so this read completes.
            activity.navController.popBackStack()
            assertTrue(loaded(webView(R.id.detail_webview)).contains("<p>来自网络</p>"))
        } finally {
            server.stop(0)
        }
        // This asset page is expected to produce the placeholder paragraph instead of an article.
        assertTrue(detailPage("file:///android_asset/json/yinsi.html").contains("<p>未找到文章内容</p>"))
        val failed = detailPage("file:///android_asset/missing.html")
        // A missing asset is expected to produce red error text naming only the file's last path
        // segment.
        assertTrue(failed, failed.contains("color:red") && failed.contains("获取内容失败: missing.html"))
    }

    @Test
    fun dashboardPicksAnEpubAndOpensTheReaderWithIt() {
        tab(1).performClick()
        current().requireView().findViewById<View>(R.id.button_open_epub).performClick()
        // This takes the request the fragment started, so each click is checked separately.
        var request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)
        assertEquals("application/epub+zip", request.type)
        // A cancelled pick keeps the dashboard in place.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals(R.id.dashboardFragment, destination())

        current().requireView().findViewById<View>(R.id.button_open_epub).performClick()
        request = shadowOf(activity).nextStartedActivityForResult.intent
        // The picked URI travels to the reader as epub_uri.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.parse("content://books/a.epub")))
        assertEquals(R.id.epubReaderFragment, destination())
        assertEquals("content://books/a.epub", current().requireArguments().getString("epub_uri"))
    }

    @Test
    fun readerHidesLinksAndAnswersThePageFileChooser() {
        open(R.id.epubReaderFragment, Bundle().apply { putString("epub_uri", "content://books/a.epub") })
        val web = webView(R.id.webView)
        assertEquals("https://epub-reader.example/", web.lastLoadedUrl)
        // Calling onPageFinished directly triggers the script that hides the /dir and /setting
        // links; only the script text is checked.
        web.webViewClient.onPageFinished(null, web.lastLoadedUrl)
        assertTrue(web.lastEvaluatedJavascript.contains("a[href=\"/dir\"]"))
        assertTrue(web.lastEvaluatedJavascript.contains("a[href=\"/setting\"]"))

        val answers = ArrayList<List<Uri>?>()
        // Each answer is stored as a list, or as null when the callback got null.
        val callback = ValueCallback<Array<Uri>> { answers.add(it?.toList()) }
        // the file picked on the Dashboard answers the first request
        assertTrue(web.webChromeClient.onShowFileChooser(null, callback, null))
        assertEquals(listOf(Uri.parse("content://books/a.epub")), answers.last())
        // then the picker answers, once picked, once cancelled
        for (picked in listOf(Uri.parse("content://books/b.epub"), null)) {
            web.webChromeClient.onShowFileChooser(null, callback, null)
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CHOOSER, request.action)
            // A cancel arrives with a null URI and must give a null answer.
            shadowOf(activity).receiveResult(request, if (picked == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent().setData(picked))
            assertEquals(picked?.let { listOf(it) }, answers.last())
        }
        // no picker on the device: the request is answered with null
        shadowOf(activity.application).checkActivities(true)
        answers.clear()
        web.webChromeClient.onShowFileChooser(null, callback, null)
        // Exactly one null answer arrives, so the page is not left waiting.
        assertEquals(listOf(null), answers)
        assertEquals("无法打开文件选择器", ShadowToast.getTextOfLatestToast())

        current().requireView().findViewById<View>(R.id.button_setting).performClick()
        assertEquals(R.id.settingFragment, destination())
    }

    @Test
    fun settingCardsOpenTheirPagesAndCloseGoesBack() {
        tab(2).performClick()
        // Each card opens the yinsi destination with its own page; the close button returns to
        // settings.
        for ((card, canshu) in listOf(R.id.yinsi_card to "yinsi", R.id.xieyi_card to "xieyi", R.id.fankui_card to "fankui")) {
            current().requireView().findViewById<View>(card).performClick()
            assertEquals(R.id.yinsiFragment, destination())
            assertEquals("file:///android_asset/json/$canshu.html", webView(R.id.third_webview).lastLoadedUrl)
            current().requireView().findViewById<View>(R.id.third_close_button).performClick()
            assertEquals(R.id.settingFragment, destination())
        }
        // The second close button leaves settings for home.
        current().requireView().findViewById<View>(R.id.third_close_button2).performClick()
        assertEquals(R.id.homeFragment, destination())
    }

    @Test
    fun yinsiWithoutArgumentsStaysBlank() {
        open(R.id.yinsiFragment)
        // Without an argument nothing is loaded.
        assertNull(webView(R.id.third_webview).lastLoadedUrl)
    }
}
