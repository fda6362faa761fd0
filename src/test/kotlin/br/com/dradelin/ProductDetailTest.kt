/*
 * Tests the product detail screen. It covers the summary taken from the tapped card, then the
 * chart, description and related products that follow from the server. It also covers the history
 * table toggle, the local description when there is no server, leaving before a reply arrives, the
 * offer and share intents, and the price alert. Most tests reach the detail as a user would,
 * through openFirstProduct; others navigate straight to it with a Product under "product" in the
 * bundle. Server data arrives after the card's own, so those checks wait on section visibility.
 */
package br.com.dradelin

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.dradelin.api.model.Product
import br.com.dradelin.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.ServerSocket

class ProductDetailTest : AppTest() {

    private lateinit var main: MainActivity
    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun visible(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE
    private fun tap(id: Int) = main.findViewById<View>(id).performClick()
    /**
     * Null while no snackbar is on screen.
     */
    private fun snackbar() = main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /** Home, then the first card (product 1), as the user does. */
    private fun openFirstProduct() {
        main = launch()
        val list = main.findViewById<RecyclerView>(R.id.rvProducts)
        // 26 items are the first page's 24 cards plus the item before them and the footer;
        // position 1 is product 1.
        waitUntil("the cards") { list.adapter!!.itemCount == 26 && list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settle()
        assertEquals(R.id.productDetailFragment, nav(main).currentDestination?.id)
    }

    @Test
    fun theDetailShowsTheProductThenTheServersChartDescriptionAndRelated() {
        openFirstProduct()
        assertEquals("Fone de Ouvido Bluetooth TWS", text(R.id.tvTitle))
        assertEquals("R$ 139,68", text(R.id.tvPrice))
        assertEquals("-40% OFF", text(R.id.tvDiscount))
        // A price of 139,68 at 40% off means an original of 139,68 / 0,6 = 232,80, so the saving
        // is 232,80 − 139,68 = 93,12.
        assertEquals("Economize R$ 93,12", text(R.id.tvSavings))
        assertEquals("🏪 Casa & Cia", text(R.id.tvShopName))

        waitUntil("the chart") { visible(R.id.chartSection) && visible(R.id.relatedSection) }
        assertEquals("R$ 114,34", text(R.id.tvChartMin))
        assertEquals("R$ 149,90", text(R.id.tvChartMax))
        assertEquals("em 04/02", text(R.id.tvChartMinDate))
        // 139,68 against the maximum of 149,90 is 1 − 0,932 ≈ 6,8% lower, shown rounded as 7%.
        assertEquals("▼ 7% abaixo do maior preço dos últimos dias", text(R.id.tvChartTrend))
        assertTrue(visible(R.id.descSection))

        val related = main.findViewById<RecyclerView>(R.id.rvRelated)
        // childCount > 0 waits for the first related card to be laid out before it is clicked.
        waitUntil("the related products") { related.adapter!!.itemCount == 4 && related.childCount > 0 }
        related.getChildAt(0).performClick()
        waitUntil("the related product's detail") { screen(main).contains("Carregador Turbo USB-C 20W") }
    }

    @Test
    fun theHistoryTableOpensNewestFirstWithTodayAndTheLowestMarked() {
        openFirstProduct()
        waitUntil("the chart") { visible(R.id.chartSection) }
        assertTrue(!visible(R.id.historyTable))
        tap(R.id.btnHistoryTable)
        assertTrue(visible(R.id.historyTable))
        assertEquals("Ocultar histórico em tabela", text(R.id.tvHistoryTableLabel))

        val rows = main.findViewById<ViewGroup>(R.id.historyRows)
        val row = { i: Int -> texts(rows.getChildAt(i)) }
        // Five rows, newest first, starting with today's current price.
        assertEquals(5, rows.childCount)
        assertEquals(listOf("Hoje", "R$ 139,68"), row(0))
        assertEquals(listOf("16/02/2026", "R$ 149,90"), row(1))
        // The row with the lowest price gets an extra mín cell, hence three texts.
        assertEquals(listOf("04/02/2026", "mín", "R$ 114,34"), row(2))

        tap(R.id.btnHistoryTable)
        assertTrue(!visible(R.id.historyTable))
    }

    @Test
    fun withoutTheServerTheLocalDescriptionShows() {
        withoutServer {
            main = launch()
            // Built by hand with a shop name, since the local description names both the title and
            // the shop.
            val product = Product(id = 5, title = "Garrafa", price = 20.0, shopName = "Loja X")
            nav(main).navigate(R.id.action_to_productDetail, Bundle().apply { putParcelable("product", product) })
            waitUntil("the local description") { visible(R.id.descSection) }
            assertTrue(text(R.id.tvDescription).startsWith("O SOS Preço rastreou o preço de Garrafa, vendido por Loja X"))
            assertTrue(!visible(R.id.chartSection))
        }
    }

    @Test
    fun leavingWhileTheDetailAnswerWaitsLeavesTheAppRunning() {
        // A server that takes the calls and doesn't answer them until it goes away.
        val silent = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        // Collects exceptions that reach this thread's handler; the test fails if any are
        // recorded.
        val crashes = mutableListOf<Throwable>() // what would end the app on a device
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            withServerAt("http://127.0.0.1:${silent.localPort}/") {
                main = launch()
                nav(main).navigate(R.id.action_to_productDetail, Bundle().apply { putParcelable("product", Product(id = 5, title = "Garrafa")) })
                settle()
                // Closing the socket makes the pending detail call fail, so its result gets posted
                // to the main looper.
                silent.close()
                // The failed detail call's answer waits on the main thread; the user goes back before it runs.
                repeat(200) { if (looper.isIdle) Thread.sleep(25) }
                // The loop polls for up to 200 × 25 ms = 5 s while the looper is idle; this extra
                // pause gives the failure time to be posted.
                Thread.sleep(300)
                // Leaves the detail before the looper has run that posted result.
                nav(main).popBackStack()
                // Finishes the pop now, so the fragment is already gone when looper.idle runs the
                // failure's callback.
                main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.executePendingTransactions()
                looper.idle()
                assertEquals(R.id.homeFragment, nav(main).currentDestination?.id)
                assertEquals(emptyList<Throwable>(), crashes)
            }
        } finally {
            // Clears the handler set above so it does not carry into later tests.
            Thread.currentThread().uncaughtExceptionHandler = null
        }
    }

    @Test
    fun theOfferOpensInACustomTabAndShareUsesTheChooser() {
        openFirstProduct()
        tap(R.id.btnAproveitarOferta)
        val offer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, offer.action)
        // The offer opens as a view intent for product 1's link.
        assertEquals(Uri.parse("https://marketplace.example/item/1"), offer.data)

        tap(R.id.btnShare)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Fone de Ouvido Bluetooth TWS\nR$ 139,68\nhttps://marketplace.example/item/1",
            chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theAlertAsksForANameOnceThenTogglesAndSubscribesThePushToken() {
        val session = SessionManager.getInstance(app)
        session.saveFcmToken("tok-alert")
        openFirstProduct()
        assertEquals(app.getString(R.string.ativar_alerta), text(R.id.btnAlert))

        // The first activation asks for a name in a dialog.
        tap(R.id.btnAlert)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.etName)!!.setText("Lia")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // Confirming the dialog stores the product's id as an alert straight away.
        assertEquals(setOf("1"), session.alertIds)
        assertEquals(app.getString(R.string.alerta_status_ativo), text(R.id.tvAlertStatus))
        assertEquals(app.getString(R.string.remover_alerta), text(R.id.btnAlert))
        waitUntil("the snackbar") { snackbar() == app.getString(R.string.alerta_ativado_nome, "Lia") }
        // The token's subscription carries the alert id and the name typed in the dialog.
        waitUntil("the subscription") { backend.subscriptions["tok-alert"]?.alertIds == listOf("1") }
        assertEquals("Lia", backend.subscriptions["tok-alert"]!!.name)

        // A second tap removes the alert; the name is already known, so no dialog should appear.
        tap(R.id.btnAlert)
        settle()
        // Any dialog other than the first would mean the name was asked for again.
        assertNull("no second name dialog", ShadowDialog.getLatestDialog().takeIf { it !== dialog })
        assertTrue(session.alertIds.isEmpty())
        assertEquals(app.getString(R.string.ativar_alerta), text(R.id.btnAlert))
        waitUntil("the removal snackbar") { snackbar() == app.getString(R.string.alerta_removido) }
    }
}
