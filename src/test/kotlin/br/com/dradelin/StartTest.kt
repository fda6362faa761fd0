/*
 * Checks the cold start end to end. Starting the app alone sets night mode and creates both
 * notification channels. The splash starts MainActivity and finishes within 4 s of looper time.
 * MainActivity, launched with the splash's intent, opens on HomeFragment and fills its product
 * list from the backend.
 */
package br.com.dradelin

import android.app.NotificationManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import br.com.dradelin.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {

    @Test
    fun splashLeadsToHomeWithTheServersProducts() {
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val nm = app.getSystemService(NotificationManager::class.java)
        assertNotNull(nm.getNotificationChannel(SosPrecApp.CHANNEL_PRICE_DROPS))
        assertNotNull(nm.getNotificationChannel(SosPrecApp.CHANNEL_DAILY_DEALS))

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        looper.idleFor(Duration.ofSeconds(4))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        // Launches with the Intent the splash actually started, so MainActivity gets exactly what
        // the splash sent.
        val main = launch(next)
        assertEquals(R.id.homeFragment, nav(main).currentDestination?.id)
        assertTrue(fragment(main) is HomeFragment)
        val list = main.findViewById<RecyclerView>(R.id.rvProducts)
        // flash section + 24 products + footer
        waitUntil("the first page") { list.adapter!!.itemCount == 26 }
        // An item count alone does not show that the cards were bound, so the screen text is
        // polled for a product title.
        waitUntil("the cards") { screen(main).contains("Fone de Ouvido Bluetooth TWS") }
    }
}
