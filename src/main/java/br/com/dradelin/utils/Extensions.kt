package br.com.dradelin.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import br.com.dradelin.R

// ─── Animações ───────────────────────────────────────────────────────────────

/**
 * Anima a escala de uma view: cresce e volta ao normal.
 *
 * @param scaleUp Fator de crescimento (padrão 1.25 = 25% maior).
 * @param durationMs Duração de cada fase em milissegundos.
 */
fun View.animateScale(scaleUp: Float = 1.25f, durationMs: Long = 150L) {
    animate()
        .scaleX(scaleUp)
        .scaleY(scaleUp)
        .setDuration(durationMs)
        .withEndAction {
            // Runs only if the grow phase ends normally. A cancelled grow leaves the view at its
            // scaled size.
            animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(durationMs)
                .start()
        }
        .start()
}

/**
 * Faz a view piscar, alternando o alpha entre 1 e 0.25 enquanto estiver anexada à janela.
 *
 * @param periodMs Período completo do ciclo (on+off).
 */
fun View.startBlink(periodMs: Long = 900L) {
    // Cancelling here also drops any end action from an earlier blink loop, so two loops never run
    // together.
    animate().cancel()
    alpha = 1f
    post { startBlinkLoop(this, periodMs, 0.25f) }
}

private fun startBlinkLoop(view: View, periodMs: Long, targetAlpha: Float) {
    // The loop ends once the view is detached. Blinking again needs another startBlink call.
    if (!view.isAttachedToWindow) return
    view.animate()
        .alpha(targetAlpha)
        .setStartDelay(0L)
        .setDuration(periodMs / 2)
        .withEndAction {
            startBlinkLoop(view, periodMs, if (targetAlpha < 0.5f) 1f else 0.25f)
        }
        .start()
}

// ─── Visibilidade ────────────────────────────────────────────────────────────

fun View.show() { visibility = View.VISIBLE }
fun View.hide() { visibility = View.GONE }
fun View.invisible() { visibility = View.INVISIBLE }

// ─── Toast ───────────────────────────────────────────────────────────────────

fun Context.toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

// ─── Chrome Custom Tab ────────────────────────────────────────────────────────

/**
 * Abre uma URL em uma Chrome Custom Tab colorida na cor primária UI da app.
 */
fun Context.openCustomTab(url: String) {
    val brandColor = ContextCompat.getColor(this, R.color.brand)

    val colorParams = CustomTabColorSchemeParams.Builder()
        .setToolbarColor(brandColor)
        .build()

    val customTabsIntent = CustomTabsIntent.Builder()
        .setDefaultColorSchemeParams(colorParams)
        .setShowTitle(true)
        .build()

    try {
        customTabsIntent.launchUrl(this, Uri.parse(url))
    } catch (_: Exception) {
        // Fallback para o navegador comum do sistema
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}


// ─── Formatação ──────────────────────────────────────────────────────────────

fun Double.toBRL(): String = "R$ %.2f".format(this).replace(".", ",")

/**
 * 999 gives "999", and 1540 gives "1,5k" (one decimal with a comma).
 */
fun formatSales(sales: Int): String = when {
    sales >= 1000 -> "%.1f".format(sales / 1000.0).replace(".", ",") + "k"
    else -> sales.toString()
}

/**
 * Truncates rather than rounds, so 0.129 gives "12%".
 */
fun Double.toPercent(): String = "${(this * 100).toInt()}%"
