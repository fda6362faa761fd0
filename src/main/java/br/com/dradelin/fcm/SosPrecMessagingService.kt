/*
 * Handles Firebase Cloud Messaging events. When a new token arrives, it stores the token in the
 * session and registers it with the backend, along with the favorite ids, alert ids and display
 * name. When a message arrives, it merges the notification and data payloads and picks a channel.
 * It then loads any image on an IO coroutine and posts the notification on the main thread, so
 * that tapping it opens MainActivity with the target URL.
 */
package br.com.dradelin.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import br.com.dradelin.MainActivity
import br.com.dradelin.R
import br.com.dradelin.SosPrecApp
import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.model.FcmSubscribeRequest
import br.com.dradelin.utils.SessionManager
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SosPrecMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        val session = SessionManager.getInstance(applicationContext)
        // The token is stored before the network call, so it persists even when registration
        // throws; any exception from the call is ignored.
        session.saveFcmToken(token)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                ApiClient.api.registerFcmToken(
                    FcmSubscribeRequest(
                        token,
                        session.getFavoriteIds().toList(),
                        session.getAlertIds().toList(),
                        session.displayName
                    )
                )
            } catch (_: Exception) {}
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val notif = message.notification
        val data  = message.data
        // Each field prefers the notification payload, then the data keys. A message with no body
        // in either is dropped and shows nothing.
        val title = notif?.title ?: data["title"] ?: getString(R.string.app_name)
        val body  = notif?.body  ?: data["body"]  ?: return
        val image = notif?.imageUrl?.toString() ?: data["image"]
        val url   = data["open_url"] ?: data["url"] ?: "https://deals-portal.example"
        // The "channel" key is checked before "type". For example, "price_drop" or "price_drops"
        // maps to price_drops_v3, while a missing key or any other value, such as "deal", maps to
        // daily_deals_v3.
        val channelId = when (data["channel"] ?: data["type"]) {
            "price_drop", "price_drops", "price_drops_v3" -> "price_drops_v3"
            else -> "daily_deals_v3"
        }
        // Baixar imagem e exibir notificação
        CoroutineScope(Dispatchers.IO).launch {
            val bmp = if (image.isNullOrBlank()) null else {
                try {
                    // submit().get() blocks, which is why it runs on the IO dispatcher. Any load
                    // failure yields null, so the text style is used instead.
                    Glide.with(applicationContext).asBitmap().load(image).submit(720, 720).get()
                } catch (_: Exception) { null }
            }
            withContext(Dispatchers.Main) { showNotification(title, body, bmp, url, channelId) }
        }
    }

    private fun showNotification(title: String, body: String, image: android.graphics.Bitmap?, url: String, channelId: String) {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("open_url", url)
        }
        // Masking keeps the millisecond clock non-negative as an Int. The value serves as both the
        // request code and the notification id, so each notification keeps its own URL instead of
        // replacing earlier ones.
        val requestId = (System.currentTimeMillis() and 0x7FFFFFFF).toInt()
        val pi = PendingIntent.getActivity(this, requestId, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // Ícone grande da notificação
        val largeIcon = BitmapFactory.decodeResource(resources, R.drawable.notif_siren)

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_stat_sos)
            .setLargeIcon(largeIcon)
            .setColor(getColor(R.color.brand))
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(SosPrecApp.soundUri(this))
            .setCategory(NotificationCompat.CATEGORY_PROMO)
            .setAutoCancel(true)
            .setContentIntent(pi)

        // With an image, the body is repeated as the summary under the big picture. Otherwise
        // BigTextStyle shows the full body when expanded.
        if (image != null) {
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(body))
        } else {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
        }

        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(requestId, builder.build())
    }
}
