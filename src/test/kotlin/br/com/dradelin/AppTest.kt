package br.com.dradelin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import br.com.dradelin.api.ApiClient
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import stubs.backend.Backend
import java.time.Duration

/** Base of the tests: the backend stand-in on loopback, the device's part, and waiting on the app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
abstract class AppTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun device() {
        // As in stubs/device: Firebase's declared provider, and frames that come with the clock.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "br.com.dradelin.firebaseinitprovider")
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        // A new process per test: lifecycle keeps the first test's Application in a static factory.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    protected fun launch(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    protected fun nav(a: MainActivity) =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    protected fun fragment(a: MainActivity): Fragment =
        a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /** Runs the main looper until [done] holds, while the app's requests reach the stand-in. */
    protected fun waitUntil(what: String, done: () -> Boolean) {
        repeat(400) {
            looper.idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(30)
        }
        fail("timed out waiting for $what")
    }

    protected fun texts(root: View): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    protected fun screen(a: Activity) = texts(a.window.decorView)

    /** Lets the app run a moment (fragment transactions, frames). */
    protected fun settle() = looper.idleFor(Duration.ofMillis(500))

    /** Runs [block] with the app started against the server at [url] instead of the stand-in. */
    protected fun withServerAt(url: String, block: () -> Unit) {
        System.setProperty("api.base.url", url)
        try {
            ApiClient.init(app)
            block()
        } finally {
            System.setProperty("api.base.url", backend.url)
        }
    }

    /** Runs [block] with the app started against a server that can't be reached. */
    protected fun withoutServer(block: () -> Unit) = withServerAt("http://127.0.0.1:1/", block)

    /** A user made on the server alone, as if from another device. */
    protected fun signupOnServer(email: String, name: String, password: String = "segredo1") {
        val body = """{"email":"$email","password":"$password","name":"$name"}"""
        OkHttpClient().newCall(
            Request.Builder().url(backend.url + "api/auth/signup").post(body.toRequestBody("application/json".toMediaType())).build()
        ).execute().close()
    }

    companion object {
        lateinit var backend: Backend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            if (!::backend.isInitialized) backend = Backend().start()
            System.setProperty("api.base.url", backend.url)
        }
    }
}
