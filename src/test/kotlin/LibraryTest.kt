/*
 * Robolectric tests for the shared dialog context that follows lifecycle callbacks, the two-kind
 * resource holder, SelectorComparator and ArrayInterpolator. For the last two, only the behaviour
 * asserted here is checked.
 */
import android.app.Activity
import android.os.Looper
import app.sort.SelectorComparator
import com.kongzue.dialogx.interfaces.BaseDialog
import interpolation.ArrayInterpolator
import java.io.File
import lifecycle.ActivityLifecycleTracker
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resource.BytesOrFileResource

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @Test
    fun dialogContextFollowsTheActivityInFront() {
        // Clearing the statics sends getContext into its registration branch, even if another test
        // set them.
        BaseDialog.activityWeakReference = null
        BaseDialog.rootFrameLayout = null
        BaseDialog.getContext()  // registers the tracker on the application
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        // setup creates and resumes the activity, and both callbacks update the cached context.
        assertSame(first.get(), BaseDialog.getContext())
        assertSame(first.get().window.decorView, BaseDialog.getRootFrameLayout())
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(second.get(), BaseDialog.getContext())
        // Resuming the first activity makes it the top again.
        first.pause().resume()
        assertSame(first.get(), BaseDialog.getContext())
        assertSame(first.get().window.decorView, BaseDialog.getRootFrameLayout())
        first.pause().stop().destroy()
        // Destroying the recorded top clears the tracker's record.
        assertNull(ActivityLifecycleTracker.getTopActivity())
    }

    @Test
    fun resourceHolderSizesByteArraysAndFiles() {
        val bytes = byteArrayOf(1, 2, 3)
        val file = File("book.epub")
        val holders = listOf(BytesOrFileResource(bytes), BytesOrFileResource(file))
        // The array counts its length, 3, and the file counts 1.
        assertEquals(listOf(3, 1), holders.map { it.size })
        assertEquals(listOf(ByteArray::class.java, File::class.java), holders.map { it.resourceClass })
        assertSame(bytes, holders[0].get())
        assertSame(file, holders[1].get())
        assertThrows(NullPointerException::class.java) { BytesOrFileResource(null as File?) }
    }

    @Test
    fun selectorComparatorUsesTheFirstSelectorThatDiffers() {
        val comparator = SelectorComparator(arrayOf({ it: Any? -> (it as Pair<*, *>).first as Int }, { it: Any? -> (it as Pair<*, *>).second as String }))
        val sorted = listOf(2 to "a", 1 to "b", 1 to "a").sortedWith(comparator)
        // Pairs sort by the first selector, and ties fall to the second: (1,"a") comes before
        // (1,"b").
        assertEquals(listOf(1 to "a", 1 to "b", 2 to "a"), sorted)
        assertEquals(0, comparator.compare(1 to "a", 1 to "a"))
    }

    @Test
    fun arrayInterpolatorInterpolatesLinearlyAndClamps() {
        // Five values put knots at input steps of 0.25. For 0.6, 0.6 × 4 = 2.4, which lies between
        // 0.6 and 0.8 at fraction 0.4, giving 0.68. Inputs outside 0..1 are expected to clamp to
        // the end values.
        val interpolator = object : ArrayInterpolator(floatArrayOf(0f, 0.5f, 0.6f, 0.8f, 1f)) {}
        val inputs = floatArrayOf(-1f, 0f, 0.125f, 0.6f, 0.999f, 1f, 2f)
        assertArrayEquals(floatArrayOf(0f, 0f, 0.25f, 0.68f, 0.9992f, 1f, 1f), inputs.map { interpolator.getInterpolation(it) }.toFloatArray(), 1e-4f)
    }
}
