/*
 * Sets up app-wide state when the process starts: it forces dark mode on every screen, initializes
 * ApiClient with the application, and, on Android 8.0 and later, rebuilds the notification
 * channels. Old channel ids are deleted first. Then two high-importance channels are created, both
 * using a custom sound bundled in the app's raw resources.
 */
package br.com.dradelin

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import br.com.dradelin.api.ApiClient

class SosPrecApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Modo escuro por padrão em todo o app
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        // ApiClient gets the Application itself, so any context it keeps lives as long as the
        // process.
        ApiClient.init(this)
        createNotificationChannels()
    }

    private fun createNotificationChannels() {
        // Notification channels exist only from API 26. On older versions this whole block is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(NotificationManager::class.java)

            // Remove os canais antigos.
            LEGACY_CHANNELS.forEach { id -> nm.deleteNotificationChannel(id) }

            val soundUri = soundUri(this)
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            // Canal de alerta de preço
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL_PRICE_DROPS,
                    getString(R.string.channel_price_drops),
                    NotificationManager.IMPORTANCE_HIGH).apply {
                    description = getString(R.string.channel_price_drops_desc)
                    enableVibration(true)
                    setSound(soundUri, audioAttributes)
                }
            )
            // Canal de achados do dia
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL_DAILY_DEALS,
                    getString(R.string.channel_daily_deals),
                    NotificationManager.IMPORTANCE_HIGH).apply {
                    description = getString(R.string.channel_daily_deals_desc)
                    setSound(soundUri, audioAttributes)
                }
            )
        }
    }

    companion object {
        const val CHANNEL_PRICE_DROPS = "price_drops_v3"
        const val CHANNEL_DAILY_DEALS = "daily_deals_v3"
        /**
         * Any channel id that is retired must be listed here so it gets deleted on devices that
         * still have it.
         */
        private val LEGACY_CHANNELS = listOf(
            "price_drops",
            "daily_deals",
            "price_drops_v2",
            "daily_deals_v2"
        )

        fun soundUri(context: Context): Uri =
            Uri.parse("android.resource://${context.packageName}/raw/sos_preco")
    }
}
