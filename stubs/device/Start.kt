// Stand-in for the device: the start command runs the backend stand-in (stubs/backend) on loopback
// and the app under Robolectric from its launcher activity, SplashActivity, on to MainActivity's
// home tab; it prints what each screen shows and writes a PNG of each. Not part of the app.
package stubs.device

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.dradelin.MainActivity
import br.com.dradelin.R
import br.com.dradelin.SplashActivity
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.Backend
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class Device {
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val shot = System.getProperty("app.shot", "app.png")

    @Test
    fun start() {
        // Robolectric doesn't start the manifest's content providers; the device starts Firebase's.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "br.com.dradelin.firebaseinitprovider")
        // Frames come with the clock, as on a screen, so the endless animations (rings, blinking dots) can't stall a run.
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        val splashController = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = splashController.get()
        looper.idleFor(Duration.ofMillis(1500))
        show("splash", splash.window.decorView, shot.replace(".png", "-splash.png"))

        // The splash plays out and starts MainActivity, as the launcher would.
        looper.idleFor(Duration.ofSeconds(2))
        val next = shadowOf(splash).nextStartedActivity ?: error("the splash started no activity")
        if (splash.isFinishing) splashController.pause().stop().destroy()
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val products = main.findViewById<RecyclerView>(R.id.rvProducts)
        for (i in 0 until 100) {
            looper.idle()
            if ((products.adapter?.itemCount ?: 0) > 2) break
            Thread.sleep(100)
        }
        looper.idleFor(Duration.ofSeconds(System.getProperty("app.seconds", "2").toLong()))
        show("home", main.window.decorView, shot)
    }

    private fun show(name: String, root: View, path: String) {
        println("SCREEN $name (${root.width}x${root.height})")
        dump(root, 1)
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File(path).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG -> $path")
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val name = if (v.id > 0x01000000) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        if (name != null || text.isNotEmpty()) println("  ".repeat(depth) + v.javaClass.simpleName + (name?.let { " #$it" } ?: "") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}

/** The start command's main: the backend stand-in on loopback, then the device run. */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        val backend = Backend().start()
        System.setProperty("api.base.url", backend.url)
        println("backend stand-in at ${backend.url}")
        val result = JUnitCore.runClasses(Device::class.java)
        result.failures.forEach { println(it.trace) }
        backend.stop()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
