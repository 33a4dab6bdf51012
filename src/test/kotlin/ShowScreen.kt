/*
 * Builds the chosen activity on a fixed 360×640 dp xhdpi screen, which is 720×1280 px at factor 2.
 * It lets delayed work run, then walks the visible view tree depth-first to print one line per
 * view. The native graphics mode makes drawing the decor view into a bitmap produce real pixels,
 * not blank output.
 */
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test (surefire skips the name): `./run [activity class]` starts the activity under
 * Robolectric, prints the view tree with id names and texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShowScreen {
    @Test
    fun show() {
        // The show.activity system property picks the class; a missing or empty value falls back
        // to MainActivity.
        val name = System.getProperty("show.activity").orEmpty().ifEmpty { "Ccom.gallabex.epubreader.MainActivity" }
        // asSubclass throws if the named class is not an Activity.
        val activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java)).setup().get()
        // The main looper's clock is advanced 500 ms, so posted and delayed work runs before sizes
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val decor = activity.window.decorView
        println("== screen of $name: ${decor.width}x${decor.height}px")
        dump(decor, 0)
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/screen.png").absoluteFile
        // PNG is lossless, so the quality of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== wrote $out")
    }

    private fun dump(v: View, depth: Int) {
        // Invisible and gone views are skipped along with their whole subtree.
        if (v.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids that are not resources, such as generated ones;
        // those print no name.
        val id = if (v.id == View.NO_ID) "" else runCatching { " #" + v.resources.getResourceEntryName(v.id) }.getOrDefault("")
        val text = if (v is TextView && v.text.isNotEmpty()) " \"${v.text}\"" else ""
        // One line might read "  TextView #title 720x96@0,0 "Hi"", indented two spaces per depth.
        println("  ".repeat(depth) + v.javaClass.simpleName + id + " ${v.width}x${v.height}@${v.left},${v.top}" + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
