/*
 * Robolectric tests for three activities. The first checks ThirdActivity's button navigation
 * between two fragments. The second checks that SecondActivity sets a laid-out ComposeView. The
 * last two check the FileChooser flow end to end. The pick helper builds a FileChooser, whose
 * onCreate starts the picker at once, and answers that request. It then polls the main looper
 * until the background read shows text or time runs out.
 */
package com.gallabex.muban

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.gallabex.epubreader.R
import com.gallabex.muban.page1.FileChooser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TemplateTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun thirdActivityShowsFirstAndItsButtonsSwitchPages() {
        val activity = Robolectric.buildActivity(ThirdActivity::class.java).setup().get()
        // The graph starts on FirstFragment.
        assertEquals(R.id.FirstFragment, activity.navController.currentDestination!!.id)
        activity.findViewById<TextView>(R.id.button_first).performClick()
        // Navigation finishes only after the main looper idles.
        idle()
        assertEquals(R.id.SecondFragment, activity.navController.currentDestination!!.id)
        activity.findViewById<TextView>(R.id.button_second).performClick()
        idle()
        assertEquals(R.id.FirstFragment, activity.navController.currentDestination!!.id)
        assertTrue(activity.findViewById<TextView>(R.id.textview_first).isShown)
    }

    @Test
    fun secondActivityComposesItsScreen() {
        val activity = Robolectric.buildActivity(SecondActivity::class.java).setup().get()
        // The ComposeView is the first child of the content frame.
        val view = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ComposeView
        assertTrue(view.hasComposition)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.layoutParams.width)
        // It wraps its content, yet after setup's layout it has nonzero size, so the text was
        // measured.
        assertTrue(view.width > 0 && view.height > 0)
    }

    /** Answers the picker that the FileChooser opened and waits for the text it shows. */
    private fun pick(resultCode: Int, uri: Uri?): String {
        val activity = Robolectric.buildActivity(FileChooser::class.java).setup().get()
        // The request must be the one onCreate started, checked by its action.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        // A cancel passes no URI, and onActivityResult then starts no read.
        shadowOf(activity).receiveResult(request, resultCode, Intent().setData(uri))
        val text = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        // Polls up to 200 times, 10 ms apart, about 2 seconds. An empty result means nothing
        // arrived, which the cancel case relies on.
        repeat(200) {
            idle()
            if (text.text.isNotEmpty()) return text.text.toString()
            Thread.sleep(10)
        }
        return ""
    }

    @Test
    fun fileChooserShowsThePickedFile() {
        // Non-ASCII text and a newline check that readUri decodes UTF-8 and keeps line breaks.
        val file = File.createTempFile("book", ".txt").apply { writeText("第一章\nhello") }
        assertEquals("第一章\nhello", pick(Activity.RESULT_OK, Uri.fromFile(file)))
    }

    @Test
    fun fileChooserShowsTheErrorOfAFailedReadAndNothingForACancelledPick() {
        val missing = File(System.getProperty("java.io.tmpdir"), "missing-book.txt")
        // A failed read shows the exception message, which names the missing file.
        assertTrue(pick(Activity.RESULT_OK, Uri.fromFile(missing)).contains("missing-book.txt"))
        assertEquals("", pick(Activity.RESULT_CANCELED, null))
    }
}
