/*
 * MainActivity hosts the bottom-navigation screens and routes an incoming "open_url" extra to an
 * app tab, a product screen or an external Custom Tab. It also stores the current FCM token and
 * asks for notification permission. After a short delay it compares the server's app version with
 * the installed one and offers an in-app APK download and install. Update control flows from
 * checkForUpdate to showUpdateDialog, then to startDownload on the IO dispatcher, which hands each
 * UI step to an action object on Main and ends in installApk. The dialog and the download
 * coroutine share the downloadJob field, so Cancel can stop the transfer.
 */
package br.com.dradelin

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.model.AppVersionResponse
import br.com.dradelin.databinding.ActivityMainBinding
import br.com.dradelin.utils.SessionManager
import br.com.dradelin.utils.openCustomTab
import com.google.android.material.button.MaterialButton
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other method reads it; every view lookup goes through this
     * binding.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Null until Update is pressed; Cancel reads it to stop the running download.
     */
    private var downloadJob: Job? = null

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity is started; a denial only means notifications stay off.
     */
    private val notifPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* resultado ignorado */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        binding.bottomNav.setupWithNavController(navHostFragment.navController)

        // Fires on every destination change, including the first one, so the initial tab also
        // bounces.
        navHostFragment.navController.addOnDestinationChangedListener { _, destination, _ ->
            bounceNavItem(destination.id)
        }

        // Processa a URL recebida no intent de abertura
        handleOpenUrl(intent)

        // The token is fetched asynchronously, and nothing is saved if the task fails.
        refreshFcmToken()

        // Pede permissão de notificação após 1.5s
        lifecycleScope.launch { delay(1_500); requestNotificationPermission() }

        // Verifica atualização após 3s — não bloqueia a abertura
        lifecycleScope.launch { delay(3_000); checkForUpdate() }
    }

    // Processa a URL de um novo intent recebido com a activity já aberta
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return the newest one rather
        // than the launch intent.
        setIntent(intent)
        handleOpenUrl(intent)
    }

    private fun bounceNavItem(destId: Int) {
        // Bottom-nav item views carry the menu item ids that setupWithNavController matches to
        // destination ids; a destination with no menu item returns here.
        val itemView: View = binding.bottomNav.findViewById(destId) ?: return
        val icon: View = itemView.findViewById(com.google.android.material.R.id.navigation_bar_item_icon_view) ?: itemView
        // Cancelling first makes rapid tab switches restart the bounce from 0.7 instead of
        // stacking animations.
        icon.animate().cancel()
        icon.scaleX = 0.70f
        icon.scaleY = 0.70f
        // An overshoot tension of 3 pushes the scale past 1 before it settles, over 420 ms.
        icon.animate()
            .scaleX(1f).scaleY(1f)
            .setDuration(420)
            .setInterpolator(OvershootInterpolator(3f))
            .start()
    }

    // ------------------------------------------------------------------
    // Abre rota do app, produto ou URL externa
    // ------------------------------------------------------------------

    companion object {
        /**
         * Key of the Intent extra that handleOpenUrl reads and then removes.
         */
        const val EXTRA_OPEN_URL = "open_url"
    }

    private fun handleOpenUrl(intent: Intent?) {
        // A null intent, a missing extra or whitespace-only text ends here without routing.
        val url = intent?.getStringExtra(EXTRA_OPEN_URL)?.trim() ?: return
        if (url.isEmpty()) return

        // Consome o extra
        intent.removeExtra(EXTRA_OPEN_URL)

        // ID do produto presente na URL
        val productId = Regex("/produto/(\\d+)").find(url)?.groupValues?.get(1)?.toLongOrNull()

        // Trata URLs do próprio site como rotas do app
        val path = Regex("https?://[^/]+(/[^?#]*)").find(url)?.groupValues?.get(1) ?: ""
        val category = Regex("^/categoria/([a-z0-9-]+)").find(path)?.groupValues?.get(1)

        // The first matching branch wins: store alerts, store favorites, store category, then a
        // product id on any host, then any other http URL. A store URL matching none of these, or
        // a non-http URL without a product id, does nothing.
        when {
            url.contains("example-store.example") && path.startsWith("/alertas") -> {
                val args = Bundle().also { it.putString("tab", "alerts") }
                navigateTab(R.id.favoritesFragment, args)
            }
            url.contains("example-store.example") && path.startsWith("/favoritos") -> {
                navigateTab(R.id.favoritesFragment, null)
            }
            url.contains("example-store.example") && category != null -> {
                val args = Bundle().also { it.putString("cat", category) }
                navigateTab(R.id.homeFragment, args)
            }
            // Runs in a coroutine because openProduct is a suspend extension on CoroutineScope.
            productId != null -> lifecycleScope.launch { openProduct(productId, this@MainActivity) }
            url.startsWith("http") && !url.contains("example-store.example") -> {
                // URL externa → Chrome Custom Tab
                openCustomTab(url)
            }
        }
    }

    private fun navigateTab(destination: Int, args: Bundle?) {
        // Posting defers navigation until the view hierarchy has been laid out, so calls made from
        // onCreate reach a ready NavController.
        binding.root.post {
            val navHost = supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            // Clears the back stack to home. Home itself is popped inclusively so it is rebuilt
            // with the new args; other tabs use singleTop to reuse an existing top instance.
            val options = NavOptions.Builder()
                .setPopUpTo(R.id.homeFragment, inclusive = destination == R.id.homeFragment, saveState = false)
                .setLaunchSingleTop(destination != R.id.homeFragment)
                .build()
            // Any navigation exception is dropped, and the current screen stays as it was.
            try {
                navHost.navController.navigate(destination, args, options)
            } catch (_: Exception) {}
        }
    }

    // ------------------------------------------------------------------
    // Notificação — permissão Android 13+
    // ------------------------------------------------------------------

    private fun requestNotificationPermission() {
        // The runtime request only applies from API 33; on older versions notification posting
        // needs no prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notifPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Salva o token FCM atual na sessão
    private fun refreshFcmToken() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            SessionManager.getInstance(this).saveFcmToken(token)
        }
    }

    // ------------------------------------------------------------------
    // Atualização
    // ------------------------------------------------------------------

    private suspend fun checkForUpdate() {
        // Any network or parse failure ends the check silently, with no dialog.
        val info = try { ApiClient.api.getAppVersion() } catch (_: Exception) { return }
        try {
            if (!info.available || info.version.isBlank()) return
            val currentVersion = packageManager.getPackageInfo(packageName, 0).versionName ?: return
            // A positive result means the server version is newer than the installed one.
            if (compareVersions(info.version, currentVersion) > 0) {
                showUpdateDialog(info)
            }
        } catch (_: Exception) {}
    }

    /**
     * Versions are compared numerically segment by segment, with missing or non-numeric parts
     * counted as 0. "1.10" vs "1.9" gives 10 - 9 = 1; "1.2" vs "1.2.0" gives 0. Only the sign of
     * the result matters.
     */
    private fun compareVersions(v1: String, v2: String): Int {
        val p1 = v1.trim().split(".").map { it.toIntOrNull() ?: 0 }
        val p2 = v2.trim().split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(p1.size, p2.size)) {
            val diff = p1.getOrElse(i) { 0 } - p2.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }

    private fun showUpdateDialog(info: AppVersionResponse) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_app_update, null)

        val tvVersion      = view.findViewById<TextView>(R.id.tv_version_badge)
        val tvChangelogHdr = view.findViewById<TextView>(R.id.tv_changelog_label)
        val tvChangelog    = view.findViewById<TextView>(R.id.tv_changelog)
        val tvNoChangelog  = view.findViewById<TextView>(R.id.tv_no_changelog)
        val layoutChangelog = view.findViewById<View>(R.id.layout_changelog)
        val layoutProgress  = view.findViewById<View>(R.id.layout_progress)
        val tvDownloadStatus = view.findViewById<TextView>(R.id.tv_download_status)
        val progressBar     = view.findViewById<ProgressBar>(R.id.progress_bar)
        val tvPercent       = view.findViewById<TextView>(R.id.tv_percent)
        val btnUpdate       = view.findViewById<MaterialButton>(R.id.btn_update)
        val tvCancel        = view.findViewById<TextView>(R.id.tv_cancel)

        // Badge de versão
        tvVersion.text = "v${info.version}"

        // With a blank changelog, the layout's default visibilities are left unchanged.
        if (info.changelog.isNotBlank()) {
            tvNoChangelog.visibility = View.GONE
            tvChangelogHdr.visibility = View.VISIBLE
            tvChangelog.visibility = View.VISIBLE
            tvChangelog.text = info.changelog
        }

        // Not cancelable, so only the Cancel text or the end of the download closes it.
        val dialog = AlertDialog.Builder(this, R.style.UpdateDialogTheme)
            .setView(view)
            .setCancelable(false)
            .create()

        // A transparent window lets the layout's own background show instead of the default dialog
        // frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()

        tvCancel.setOnClickListener {
            // Safe to call before any download has started, because the job is then null.
            downloadJob?.cancel()
            dialog.dismiss()
        }

        btnUpdate.setOnClickListener {
            // Hiding the button keeps a second tap from starting a parallel download.
            layoutChangelog.visibility = View.GONE
            btnUpdate.visibility = View.GONE
            tvCancel.visibility = View.GONE
            layoutProgress.visibility = View.VISIBLE
            startDownload(info.downloadUrl, info.version, dialog, tvDownloadStatus, progressBar, tvPercent)
        }
    }

    private fun startDownload(
        url: String,
        version: String,
        dialog: AlertDialog,
        tvStatus: TextView,
        progressBar: ProgressBar,
        tvPercent: TextView,
    ) {
        // Runs on IO because the HTTP call and file writes block; lifecycleScope cancels the job
        // if the activity is destroyed.
        downloadJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                val dir = getExternalFilesDir(null)
                val apkFile = File(dir, "dradelin-update.apk")
                // Deleting first keeps an older file from being mixed with the new bytes.
                if (apkFile.exists()) apkFile.delete()

                val client = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build()

                // execute() is a blocking call, which is acceptable on the IO dispatcher.
                val response = client.newCall(Request.Builder().url(url).build()).execute()
                // The response is closed before throwing so its connection is released.
                if (!response.isSuccessful) { response.close(); throw Exception("Erro HTTP ${response.code}") }

                val body = response.body ?: throw Exception("Resposta vazia")
                // contentLength is -1 when the server sends no length; then no progress steps run
                // and only the final states appear.
                val total = body.contentLength()
                var downloaded = 0L

                if (total > 0) {
                    withContext(Dispatchers.Main) { initProgress(progressBar) }
                }

                apkFile.outputStream().buffered().use { output ->
                    body.byteStream().use { input ->
                        val buf = ByteArray(8_192)
                        var read: Int
                        // isActive is checked once per 8 KiB chunk, so cancellation stops the loop
                        // between reads.
                        while (isActive) {
                            read = input.read(buf)
                            if (read == -1) break
                            output.write(buf, 0, read)
                            downloaded += read
                            if (total > 0) {
                                // Example: 5,242,880 of 10,485,760 bytes gives 50 percent, "5.0"
                                // and "10.0" MB. String.format uses the default locale, so the
                                // decimal separator may be a comma.
                                val percent = (downloaded * 100 / total).toInt()
                                val mbDown = String.format("%.1f", downloaded / 1_048_576.0)
                                val mbTotal = String.format("%.1f", total / 1_048_576.0)
                                withContext(Dispatchers.Main) {
                                    updateProgress(progressBar, percent, tvStatus, mbDown, mbTotal, tvPercent)
                                }
                            }
                        }
                    }
                }

                // After cancellation the partial file stays and no completion is shown.
                if (!isActive) return@launch

                withContext(Dispatchers.Main) { showDownloadComplete(progressBar, tvStatus, tvPercent) }
                // The 700 ms pause keeps the completed state visible before finishDownload runs.
                delay(700)
                withContext(Dispatchers.Main) { finishDownload(dialog, this@MainActivity, apkFile) }
            } catch (e: Exception) {
                // A failure caused by cancellation skips the error dialog, because isActive is
                // false by then.
                if (!isActive) return@launch
                withContext(Dispatchers.Main) { showDownloadError(dialog, this@MainActivity, e) }
            }
        }
    }

    // Passos de handleOpenUrl e startDownload, cada um na sua classe.
    private suspend fun CoroutineScope.openProduct(productId: Long, activity: MainActivity) =
        OpenProductAction(productId, activity)(this)
    /**
     * Each wrapper builds its action object from the given arguments and invokes it with the
     * calling coroutine scope, returning whatever that invocation returns.
     */
    private suspend fun CoroutineScope.initProgress(progressBar: ProgressBar) =
        InitProgressAction(progressBar)(this)
    private suspend fun CoroutineScope.updateProgress(
        progressBar: ProgressBar, pct: Int, tvStatus: TextView, dlMb: String, totMb: String, tvPercent: TextView
    ) = UpdateProgressAction(progressBar, pct, tvStatus, dlMb, totMb, tvPercent)(this)
    private suspend fun CoroutineScope.showDownloadComplete(progressBar: ProgressBar, tvStatus: TextView, tvPercent: TextView) =
        ShowDownloadCompleteAction(progressBar, tvStatus, tvPercent)(this)
    private suspend fun CoroutineScope.finishDownload(dialog: AlertDialog, activity: MainActivity, apkFile: File) =
        FinishDownloadAction(dialog, activity, apkFile)(this)
    private suspend fun CoroutineScope.showDownloadError(dialog: AlertDialog, activity: MainActivity, e: Exception) =
        ShowDownloadErrorAction(dialog, activity, e)(this)

    /**
     * Internal visibility lets other code in the module start the install.
     */
    internal fun installApk(file: File) {
        // The file is exposed through a content URI with authority packageName + ".provider",
        // because the installer app cannot read this app's file path directly.
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the package installer open the URI; NEW_TASK starts it in its
            // own task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        startActivity(intent)
    }
}
