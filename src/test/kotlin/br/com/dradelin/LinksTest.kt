/*
 * Checks how MainActivity handles a url passed in EXTRA_OPEN_URL, both at start through
 * SplashActivity and while running through new intents. Known paths on the app's own host pick a
 * tab, the alerts segment, a category feed or a product detail. A url on any other host goes out
 * as a view intent.
 */
package br.com.dradelin

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import br.com.dradelin.ui.home.ProductAdapter
import br.com.dradelin.ui.product.ProductDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LinksTest : AppTest() {

    private fun link(url: String) = Intent().putExtra(MainActivity.EXTRA_OPEN_URL, url)

    /**
     * False when the view is missing, and also when it or an ancestor is hidden.
     */
    private fun shown(a: MainActivity, id: Int) = a.findViewById<View>(id)?.isShown == true

    @Test
    fun aLinkAtStartGoesThroughTheSplashToTheAlertsSegment() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link("https://example-store.example/alertas")).setup().get()
        // Lets the splash run until it starts MainActivity; that started intent, with the link
        // still in it, is then launched here.
        looper.idleFor(Duration.ofMillis(300))
        val main = launch(shadowOf(splash).nextStartedActivity)
        waitUntil("the Alertas segment") { shown(main, R.id.rvAlerts) }
        assertEquals(R.id.favoritesFragment, nav(main).currentDestination?.id)
    }

    @Test
    fun linksOnTheRunningAppOpenFavoritesAlertsACategoryAProductOrACustomTab() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // newIntent delivers the url to the running activity instead of creating another one.
        fun open(url: String) = controller.newIntent(link(url))

        open("https://example-store.example/favoritos")
        waitUntil("Favoritos") { shown(main, R.id.rvFavorites) }
        open("https://example-store.example/alertas")
        // The alerts link also switches segment when Favoritos is already on screen.
        waitUntil("Alertas, from Favoritos") { shown(main, R.id.rvAlerts) }

        open("https://example-store.example/categoria/moda")
        fun feed() = (main.findViewById<RecyclerView>(R.id.rvProducts)?.adapter as? ConcatAdapter)?.adapters?.get(1) as? ProductAdapter
        // moda holds ids 3, 9, .. 57
        waitUntil("moda's products") { feed()?.currentList?.map { it.id } == (3L..57L step 6).toList() }

        open("https://example-store.example/produto/2")
        waitUntil("product 2") { fragment(main) is ProductDetailFragment && "Panela de Pressão Elétrica 6L" in screen(main) }

        // A host other than the app's own is not routed inside the app.
        open("https://other.example/oferta/5")
        val tab = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab?.action)
        assertEquals("https://other.example/oferta/5", tab.dataString)
    }
}
