/*
 * Robolectric tests for the app's push handling and in-app update flow, run against the loopback
 * backend. Each message goes straight into a newly set-up messaging service, and posted
 * notifications are read back from the shadow NotificationManager. A new token is checked both in
 * the session and in the backend's subscription map. The update tests launch MainActivity, advance
 * the main looper until the update dialog shows, and then click its buttons. They check either the
 * installer intent and the downloaded file, or the failure dialog. One test moves api.base.url to
 * a second backend it can stop partway through, and puts the shared one back in finally.
 */
package br.com.dradelin

import android.Manifest
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import br.com.dradelin.api.ApiClient
import br.com.dradelin.fcm.SosPrecMessagingService
import br.com.dradelin.utils.SessionManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import stubs.backend.Subscription
import java.io.File
import java.time.Duration

class PushUpdateTest : AppTest() {

    /**
     * A getter, so each access builds and creates a new service through Robolectric, and push()
     * hands every message to a fresh instance.
     */
    private val service get() = Robolectric.setupService(SosPrecMessagingService::class.java)
    /**
     * Also a getter: it re-reads the shadow NotificationManager's list on each access, which lets
     * waitUntil poll for notifications posted later.
     */
    private val shown get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun push(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage(bundleOf(*data)))

    /**
     * Kotlin's toString on a null CharSequence gives the text "null", so a missing extra fails the
     * assertion with a readable value instead of throwing.
     */
    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()

    @Test
    fun aPushShowsANotificationOnItsChannelThatOpensTheLink() {
        val url = "https://example-store.example/produto/2"
        // The gcm.notification keys, with gcm.notification.e set to 1, make RemoteMessage carry a
        // notification payload (title and body), while channel and open_url stay in its data map.
        push("gcm.notification.e" to "1", "gcm.notification.title" to "Baixou!",
            "gcm.notification.body" to "Panela por R$ 199", "channel" to "price_drop", "open_url" to url)
        // The notification may be posted after onMessageReceived returns, so the list is polled
        // rather than read once.
        waitUntil("the notification") { shown.isNotEmpty() }
        val n = shown.single()
        assertEquals(SosPrecApp.CHANNEL_PRICE_DROPS, n.channelId)
        assertEquals("Baixou!", n.text(Notification.EXTRA_TITLE))
        assertEquals("Panela por R$ 199", n.text(Notification.EXTRA_TEXT))
        // savedIntent is the Intent the PendingIntent was built from, so its target activity and
        // extras can be checked without firing it.
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertEquals(url, open.getStringExtra(MainActivity.EXTRA_OPEN_URL))
    }

    @Test
    fun aMessageWithoutBodyShowsNothingAndADataOneGoesToDailyDeals() {
        // Has a title but no body; the single() below, reached after the data message's
        // notification appears and settle() runs, shows that this push posted nothing.
        push("gcm.notification.e" to "1", "gcm.notification.title" to "Sem corpo", "channel" to "price_drop")
        // Carries no gcm.notification keys, so it arrives as a data-only message; the assertions
        // expect type daily to select the daily-deals channel and the app name as the title.
        push("body" to "Achados do dia", "type" to "daily")
        waitUntil("the notification") { shown.isNotEmpty() }
        settle()
        val n = shown.single()
        assertEquals(SosPrecApp.CHANNEL_DAILY_DEALS, n.channelId)
        assertEquals(app.getString(R.string.app_name), n.text(Notification.EXTRA_TITLE))
        assertEquals("Achados do dia", n.text(Notification.EXTRA_TEXT))
    }

    @Test
    fun aNewTokenIsSavedAndSubscribedWithFavoritesAlertsAndName() {
        val session = SessionManager.getInstance(app)
        session.addFavoriteId("7")
        session.saveAlertIds(setOf("2"))
        session.saveGuestName("Duda")
        service.onNewToken("tok-push")
        // Checked at once because onNewToken has stored the token by the time it returns, while
        // the subscription reaches the backend later and is polled for.
        assertEquals("tok-push", session.fcmToken)
        waitUntil("the subscription") { "tok-push" in backend.subscriptions }
        // Subscription is a data class, so this compares token, both id lists in order, and name.
        // The backend builds the lists from the favIds and alertIds JSON arrays of the posted
        // body.
        assertEquals(Subscription("tok-push", listOf("7"), listOf("2"), "Duda"), backend.subscriptions["tok-push"])
    }

    @Test
    fun notificationPermissionIsAskedAfterOneAndAHalfSeconds() {
        val main = launch()
        looper.idleFor(Duration.ofMillis(1400))
        assertNull(shadowOf(main).lastRequestedPermission)
        // Together the two idles bound the delay: there is no request at 1.4 s of looper time, and
        // a POST_NOTIFICATIONS request by 1.6 s.
        looper.idleFor(Duration.ofMillis(200))
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(main).lastRequestedPermission.requestedPermissions)
    }

    private fun updateDialog(): Dialog {
        // Advances the main looper's clock by 3 s, then waits for Robolectric's latest dialog to
        // be showing.
        looper.idleFor(Duration.ofSeconds(3))
        waitUntil("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun theUpdateDialogDownloadsTheNewVersionAndHandsItToTheInstaller() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = launch()
        val dialog = updateDialog()
        assertTrue(texts(dialog.window!!.decorView).containsAll(
            listOf("v1.1", "Alertas de preço mais rápidos e correções de estabilidade.")))
        dialog.tap(R.id.btn_update)
        val status = dialog.findViewById<TextView>(R.id.tv_download_status)
        waitUntil("the progress") { status.text.startsWith("Baixando — ") }
        // peek leaves the started intent queued, so the next line can take it.
        waitUntil("the installer") { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://br.com.dradelin.provider/", install.dataString.substringBefore("updates/"))
        // Kotlin's infix and binds tighter than !=, so this tests the single read-grant bit that
        // lets the installer open the content URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The saved file must hold every byte the backend's download route sends, not just the
        // start of a download.
        assertEquals(262144L, File(main.getExternalFilesDir(null), "dradelin-update.apk").length())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancelClosesTheUpdateDialogAndAFailedDownloadSaysSo() {
        // A second backend on a free port, because this test stops it. The app-version answer
        // builds downloadUrl from the request's Host header, so the download also goes to this
        // server.
        val other = Backend().start()
        System.setProperty("api.base.url", other.url)
        ApiClient.init(app)
        try {
            launch()
            var dialog = updateDialog()
            dialog.tap(R.id.tv_cancel)
            assertFalse(dialog.isShowing)

            launch()
            dialog = updateDialog()
            // Stopping the server only after the dialog is up makes the later tap on update fail
            // at the download step.
            other.stop()
            dialog.tap(R.id.btn_update)
            // The failure is shown as a new dialog, so identity with the update dialog is what is
            // watched.
            waitUntil("the failure") { ShadowDialog.getLatestDialog() !== dialog }
            assertFalse(dialog.isShowing)
            assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Falha no download"))
        } finally {
            other.stop()
            // Points ApiClient back at the shared backend, so other tests do not talk to the
            // stopped server.
            System.setProperty("api.base.url", backend.url)
            ApiClient.init(app)
        }
    }
}
