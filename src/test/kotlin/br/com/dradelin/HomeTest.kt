/*
 * Exercises the home feed in MainActivity: category chips and their overlay, search, paged loading
 * through a footer button, pull to refresh, a failed first load, the favorite heart and sharing.
 * The RecyclerView uses a ConcatAdapter whose second adapter is the ProductAdapter. One item sits
 * before the products and the footer comes after them, so card and footer positions are offset by
 * one. openHome waits for the first page of 24 products before any test acts, and every later
 * change is awaited with waitUntil because the feed reloads asynchronously.
 */
package br.com.dradelin

import android.content.Intent
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.model.LoginRequest
import br.com.dradelin.api.model.Product
import br.com.dradelin.ui.home.HomeViewModel
import br.com.dradelin.ui.home.ProductAdapter
import br.com.dradelin.utils.SessionManager
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {

    private lateinit var main: MainActivity
    private val list get() = main.findViewById<RecyclerView>(R.id.rvProducts)
    /**
     * Index 1 of the ConcatAdapter is the products adapter; index 0 holds the item shown before
     * the cards.
     */
    private val shown: List<Product> get() = ((list.adapter as ConcatAdapter).adapters[1] as ProductAdapter).currentList

    private fun openHome() {
        main = launch()
        waitUntil("the first page") { shown.size == 24 && list.findViewHolderForAdapterPosition(1) != null }
    }

    /**
     * Adds one to skip the item ahead of the products, so card(0) is the first product at adapter
     * position 1.
     */
    private fun card(position: Int) = list.findViewHolderForAdapterPosition(position + 1)!!.itemView

    @Test
    fun aChipPlaysTheOverlayAndHoldsTheCategorysProductsUntilItEnds() {
        openHome()
        val chips = main.findViewById<ChipGroup>(R.id.chipGroup)
        waitUntil("the chips") { chips.childCount == 7 }
        chips.getChildAt(3).performClick() // "👕 Moda"

        assertEquals("Moda", main.findViewById<TextView>(R.id.tvOverlayTitle).text)
        assertEquals("👕", main.findViewById<TextView>(R.id.tvOverlayEmoji).text)
        assertEquals(app.getString(R.string.procurando_categoria_anon), main.findViewById<TextView>(R.id.tvOverlaySubtitle).text)
        val vm = ViewModelProvider(fragment(main))[HomeViewModel::class.java]
        // The view model already holds the category's 10 products while the overlay still plays,
        // yet the list keeps showing the 24 of the first page.
        waitUntil("the category's products") { vm.products.value!!.size == 10 }
        assertEquals(24, shown.size)

        // The overlay's views are removed when it ends, hence the null lookup.
        waitUntil("the end of the overlay") { main.findViewById<View>(R.id.tvOverlayTitle) == null }
        waitUntil("the category on screen") { shown.size == 10 }
        // The category holds the ids where (id − 1) % 6 == 2: 3, 9, … 57; for example 9 gives 8 %
        // 6 = 2.
        assertTrue(shown.all { (it.id - 1) % 6 == 2L })
    }

    @Test
    fun searchListsTheMatchesAndSaysSoWhenNoneMatch() {
        openHome()
        val box = main.findViewById<EditText>(R.id.etSearch)
        box.setText("pressao")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The query without an accent still matches product 2, whose title contains Pressão, and
        // nothing else.
        waitUntil("the matches") { shown.map { it.id } == listOf(2L) }

        box.setText("nada disso")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val empty = main.findViewById<TextView>(R.id.tvEmpty)
        waitUntil("the empty state") { empty.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_results), empty.text)
    }

    @Test
    fun theFooterLoadsPagesUntilTheLastAndPullToRefreshStartsOver() {
        openHome()
        // The footer follows the last product: shown.size cards plus the leading item puts it at
        // shown.size + 1, which is 25 on the first page.
        val footer = { list.findViewHolderForAdapterPosition(shown.size + 1)?.itemView }
        // Scrolling is what binds the footer, so it can be found and clicked.
        list.scrollToPosition(25)
        waitUntil("the footer") { footer() != null }
        footer()!!.findViewById<View>(R.id.btnLoadMore).performClick()
        waitUntil("page 2") { shown.size == 48 }
        list.scrollToPosition(49)
        waitUntil("the footer again") { footer()?.findViewById<View>(R.id.btnLoadMore)?.visibility == View.VISIBLE }
        footer()!!.findViewById<View>(R.id.btnLoadMore).performClick()
        // Pages of 24 stop at 60: the third page brings only 60 − 48 = 12 products, fewer than a
        // full page.
        waitUntil("the last, shorter page") { shown.size == 60 }
        list.scrollToPosition(61)
        // After the short page the footer itself is hidden.
        waitUntil("no more to load") { footer()?.visibility == View.GONE }

        // No swipe gesture is simulated; the listener is read from SwipeRefreshLayout's private
        // field and called directly, and the feed goes back to page one.
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil("the first page again") { shown.size == 24 }
    }

    @Test
    fun aFailedFirstLoadShowsTheError() {
        withoutServer {
            main = launch()
            val empty = main.findViewById<TextView>(R.id.tvEmpty)
            waitUntil("the error") { empty.visibility == View.VISIBLE }
            // When the first page can't load, the empty view carries the error message.
            assertEquals("Erro ao carregar produtos", empty.text)
        }
    }

    @Test
    fun theHeartAddsAndRemovesTheFavoriteInTheSessionAndOnTheServer() {
        signupOnServer("heart@test.example", "Rui")
        // Logging in on the shared client before launch makes the heart's server calls count for
        // this user.
        runBlocking { ApiClient.api.login(LoginRequest("heart@test.example", "segredo1")) }
        openHome()
        val heart = card(0).findViewById<ImageView>(R.id.btnFavorite)
        heart.performClick()
        assertEquals(app.getString(R.string.adicionado_favoritos), ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("1"), SessionManager.getInstance(app).favoriteIds)
        // The red heart is a color filter, compared by color and mode.
        waitUntil("the red heart") { heart.colorFilter == PorterDuffColorFilter(app.getColor(R.color.glow_red), android.graphics.PorterDuff.Mode.SRC_ATOP) }
        // The session changes at once but the server asynchronously, hence the wait.
        waitUntil("the server's favorite") { backend.favoritesOf("heart@test.example") == listOf(1L) }

        heart.performClick()
        assertEquals(app.getString(R.string.removido_favoritos), ShadowToast.getTextOfLatestToast())
        assertTrue(SessionManager.getInstance(app).favoriteIds.isEmpty())
        waitUntil("the server's removal") { backend.favoritesOf("heart@test.example").isEmpty() }
    }

    @Test
    fun shareSendsTitlePriceAndLinkThroughTheChooser() {
        openHome()
        card(0).findViewById<View>(R.id.btnShare).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The wrapped send intent carries the title, price and link on three lines.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Fone de Ouvido Bluetooth TWS\nR$ 139,68\nhttps://marketplace.example/item/1", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
