/*
 * Covers the Favoritos tab's two lists and the coupons tab, driving MainActivity against the
 * shared test backend or, in one case, a Backend of its own. Server and session state is seeded
 * through ApiClient.api or SessionManager before launch. openTab then launches the activity and
 * switches tabs, and the assertions read RecyclerView adapters, view holders and visible text.
 * Lists fill asynchronously, so every check that clicks a row waits for two things: the adapter
 * contents and a bound view holder at that row, because findViewHolderForAdapterPosition returns
 * null until layout has run.
 */
package br.com.dradelin

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.model.FavToggleRequest
import br.com.dradelin.api.model.LoginRequest
import br.com.dradelin.api.model.Product
import br.com.dradelin.api.model.SignupRequest
import br.com.dradelin.ui.favorites.AlertAdapter
import br.com.dradelin.ui.favorites.FavoritesViewModel
import br.com.dradelin.ui.home.ProductAdapter
import br.com.dradelin.utils.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

class FavoritesCouponsTest : AppTest() {

    private lateinit var main: MainActivity
    /**
     * A getter, so getInstance is called on each use rather than once per test object.
     */
    private val session get() = SessionManager.getInstance(app)

    private fun openTab(tab: Int) {
        main = launch()
        main.findViewById<View>(tab).performClick()
        settle()
    }

    /**
     * Asserts the holder is non-null, so callers must first wait until the row is bound.
     */
    private fun rowText(list: RecyclerView, position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    /**
     * Null when the view or any ancestor is not shown, so a hidden empty state reads the same as a
     * missing one.
     */
    private fun visibleText(id: Int) = main.findViewById<TextView>(id).takeIf { it.isShown }?.text?.toString()

    @Test
    fun favoritesComeFromTheServerAndTheHeartRemovesThemDownToTheEmptyState() {
        signupOnServer("fav@test.example", "Gil")
        runBlocking {
            ApiClient.api.login(LoginRequest("fav@test.example", "segredo1"))
            // Each toggle favorites a product for this user, leaving the server with ids 2 and 5.
            for (id in listOf(2L, 5L)) ApiClient.api.toggleFav(FavToggleRequest("toggle", id, Product(id = id)))
        }
        session.saveAlertIds(mutableSetOf()) // nothing else in the session
        // The local favorite ids match the server's, so the removal below can be checked against
        // both.
        listOf("2", "5").forEach { session.addFavoriteId(it) }
        openTab(R.id.favoritesFragment)

        val list = main.findViewById<RecyclerView>(R.id.rvFavorites)
        val shown = { (list.adapter as ProductAdapter).currentList.map { it.id } }
        // The comparison is order-sensitive: the adapter has to list 2 before 5.
        waitUntil("the favorites") { shown() == listOf(2L, 5L) && list.findViewHolderForAdapterPosition(0) != null }
        // Tapping the heart on the first card (id 2) removes that favorite from the list, the
        // server and the session.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnFavorite).performClick()
        waitUntil("the list without it") { shown() == listOf(5L) }
        assertEquals(listOf(5L), backend.favoritesOf("fav@test.example"))
        assertEquals(setOf("5"), session.favoriteIds)

        waitUntil("the last card") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnFavorite).performClick()
        // Removing the last favorite switches the tab to its empty state, with its own title and
        // text.
        waitUntil("the empty state") { visibleText(R.id.tvEmpty) == app.getString(R.string.no_favorites) }
        assertEquals("Nenhum favorito ainda", visibleText(R.id.tvEmptyTitle))
    }

    @Test
    fun aFailedReloadOnReturnKeepsTheFavoritesShown() {
        // A separate Backend, so stopping it leaves the shared one running; withServerAt points
        // the client at it and restores the shared url afterwards.
        val own = Backend().start() // a server that goes away while the user looks at a product
        withServerAt(own.url) {
            runBlocking {
                ApiClient.api.signup(SignupRequest("away@test.example", "segredo1", "Rai"))
                ApiClient.api.toggleFav(FavToggleRequest("toggle", 3L, Product(id = 3L)))
            }
            openTab(R.id.favoritesFragment)
            val list = main.findViewById<RecyclerView>(R.id.rvFavorites)
            val shown = { (list.adapter as ProductAdapter).currentList.map { it.id } }
            waitUntil("the favorite") { shown() == listOf(3L) && list.findViewHolderForAdapterPosition(0) != null }
            // Opening the product leaves the list; the server is stopped while the detail is on
            // screen.
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            settle()
            own.stop()
            // Going back makes the list reload against a server that no longer answers.
            nav(main).popBackStack()
            settle()
            // ViewModelProvider on the current destination fragment returns that fragment's
            // existing view model, so loading and favorites reflect the failed reload.
            val vm = ViewModelProvider(fragment(main))[FavoritesViewModel::class.java]
            waitUntil("the failed reload") { vm.loading.value == false }
            // After the failure the previous list is kept rather than emptied, and the empty text
            // stays hidden.
            assertEquals(listOf(3L), vm.favorites.value!!.map { it.id })
            assertEquals(null, visibleText(R.id.tvEmpty))
        }
    }

    @Test
    fun alertsShowEachStatusAtLowFirstAndRemovingOneResubscribesTheRest() {
        // A push token is saved so that removing an alert has a token to resubscribe under.
        session.saveFcmToken("tok-fav")
        session.saveAlertIds(mutableSetOf("1", "2", "12"))
        openTab(R.id.favoritesFragment)
        main.findViewById<View>(R.id.tabAlerts).performClick()
        settle()

        val list = main.findViewById<RecyclerView>(R.id.rvAlerts)
        val shown = { (list.adapter as AlertAdapter).currentList.map { it.product.id } }
        // Ids saved as 1, 2 and 12 are expected back as 2, 1, 12, matching the test name's order
        // with the lowest price first.
        waitUntil("the alerts") { shown() == listOf(2L, 1L, 12L) && list.findViewHolderForAdapterPosition(2) != null }
        assertEquals("▼ No menor preço registrado", rowText(list, 0, R.id.tvStatus))
        // Product 1 costs R$ 139,68 against a lowest price of R$ 114,34, so the gap is 139,68 −
        // 114,34 = 25,34.
        assertEquals("R$ 25,34 acima do menor", rowText(list, 1, R.id.tvStatus))
        assertEquals("Menor preço: R$ 114,34 em 04/02", rowText(list, 1, R.id.tvMin))
        assertEquals("Monitorando o preço", rowText(list, 2, R.id.tvStatus))

        // Removes the middle row, product 1.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.btnRemoveAlert).performClick()
        waitUntil("the row gone") { shown() == listOf(2L, 12L) }
        assertEquals(setOf("2", "12"), session.alertIds)
        waitUntil("the snackbar") { visibleText(com.google.android.material.R.id.snackbar_text) == app.getString(R.string.alerta_removido) }
        // The token's subscription is replaced by the two remaining ids; sorted as strings, "12"
        // comes before "2".
        waitUntil("the new subscription") { backend.subscriptions["tok-fav"]?.alertIds?.sorted() == listOf("12", "2") }
    }

    @Test
    fun couponsShowTheSearchingBannerThenTheListAndOpenTheirLinks() {
        session.saveGuestName("Lia")
        openTab(R.id.cuponsFragment)
        // The banner uses the guest name saved above and appears before any coupon has loaded.
        assertEquals(app.getString(R.string.procurando_cupons, "Lia"), visibleText(R.id.tvSearchingLabel))

        val list = main.findViewById<RecyclerView>(R.id.rvCoupons)
        waitUntil("the coupons") { list.adapter!!.itemCount == 5 && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Cupom Boas-Vindas", rowText(list, 0, R.id.tvOfferName))
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnUse).performClick()
        // The Use button starts a view intent for the coupon's link, read here as the next started
        // activity.
        val tab = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals(Uri.parse("https://marketplace.example/cupom/boasvindas"), tab.data)
    }

    @Test
    fun withoutCouponsTheEmptyTextShows() {
        // With no reachable server the coupon list stays empty; with no guest name saved, the
        // anonymous banner text is used.
        withoutServer {
            openTab(R.id.cuponsFragment)
            assertEquals(app.getString(R.string.procurando_cupons_anon), visibleText(R.id.tvSearchingLabel))
            waitUntil("the empty text") { visibleText(R.id.tvEmpty) == app.getString(R.string.no_coupons) }
        }
    }
}
