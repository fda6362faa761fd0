package br.com.dradelin.ui.home

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import br.com.dradelin.R
import br.com.dradelin.utils.startBlink

/**
 * Camada de transição entre categorias — emoji em destaque + título + subtítulo + ticker pulsando.
 *
 * Ciclo de vida:
 *  1. [show] anima a entrada e inicia o ticker; sobe um timeout de segurança.
 *  2. [finish] mantém o overlay visível por no mínimo [MIN_SHOW_MS], então o
 *     recolhe com fade-out, disparando o callback no início da saída.
 *  3. Se ninguém chamar [finish], o timeout [MAX_SHOW_MS] encerra a transição sozinho.
 */
class CategoryTransitionOverlay(private val activity: Activity) {

    private var view: View? = null
    private var shownAt = 0L
    private var finishing = false
    private var onHiddenCallback: (() -> Unit)? = null
    private val handler = Handler(Looper.getMainLooper())

    private val safetyTimeout = Runnable { finish() }

    /**
     * Sobe o overlay e inicia a animação. [anchor] é a View da categoria tocada —
     * a animação nasce do centro dela, dando a sensação de conexão.
     */
    fun show(anchor: View?, emoji: String, title: String, subtitle: String) {
        dismissNow() // escolhe sempre o destino mais recente; sem overlays acumulados

        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val v = LayoutInflater.from(activity).inflate(R.layout.overlay_category, root, false)

        val tvEmoji = v.findViewById<TextView>(R.id.tvOverlayEmoji)
        tvEmoji.text = emoji.ifEmpty { "🔥" }
        v.findViewById<TextView>(R.id.tvOverlayTitle).text = title
        v.findViewById<TextView>(R.id.tvOverlaySubtitle).text = subtitle

        // --- estados iniciais ---
        val d = activity.resources.displayMetrics.density
        val textEls = listOf<View>(
            v.findViewById(R.id.tvOverlayTitle),
            v.findViewById(R.id.tvOverlaySubtitle),
            v.findViewById(R.id.overlayTicker),
            v.findViewById(R.id.overlayStatus)
        )
        tvEmoji.alpha = 0f
        tvEmoji.scaleX = 0.4f
        tvEmoji.scaleY = 0.4f
        textEls.forEach { it.alpha = 0f; it.translationY = 26f * d }
        v.alpha = 0f

        root.addView(v)
        view = v
        finishing = false
        onHiddenCallback = null
        shownAt = SystemClock.uptimeMillis()

        v.post {
            if (view !== v) return@post // já cancelado
            // posiciona o pivô no centro da categoria tocada
            val (cx, cy) = anchorCenter(anchor, root)
            v.pivotX = cx.toFloat()
            v.pivotY = cy.toFloat()
            v.scaleX = 0.2f
            v.scaleY = 0.2f
            v.animate().alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(480).setInterpolator(DecelerateInterpolator(2f)).start()

            tvEmoji.animate().alpha(1f).scaleX(1f).scaleY(1f)
                .setStartDelay(180).setDuration(560)
                .setInterpolator(OvershootInterpolator(2.2f)).start()
            textEls.forEachIndexed { i, view ->
                view.animate().alpha(1f).translationY(0f)
                    .setStartDelay(300L + i * 80L).setDuration(460)
                    .setInterpolator(DecelerateInterpolator(2f)).start()
            }

            // ticker "ao vivo": ponto pulsante
            val dot = v.findViewById<View>(R.id.overlayDot)
            dot.startBlink()
        }

        handler.postDelayed(safetyTimeout, MAX_SHOW_MS)
    }

    /**
     * Encerra o overlay com fade-out e dispara [onHidden] no início dele. Respeita o
     * tempo mínimo de exibição. No-op se não há overlay visível (o callback ainda roda).
     */
    fun finish(onHidden: (() -> Unit)? = null) {
        if (onHidden != null) onHiddenCallback = onHidden
        val v = view
        if (v == null) {
            runCallback()
            return
        }
        if (finishing) return // já está fechando
        finishing = true
        handler.removeCallbacks(safetyTimeout)

        val elapsed = SystemClock.uptimeMillis() - shownAt
        val wait = (MIN_SHOW_MS - elapsed).coerceAtLeast(0)
        handler.postDelayed({ hide(v) }, wait)
    }

    private fun hide(v: View) {
        val d = activity.resources.displayMetrics.density
        val content = v.findViewById<View>(R.id.overlayContent)

        // O conteúdo sobe, encolhe levemente e some.
        content.animate().alpha(0f).translationY(-30f * d).scaleX(0.96f).scaleY(0.96f)
            .setDuration(260).setInterpolator(AccelerateInterpolator()).start()

        // Dispara o callback já, enquanto o conteúdo ainda está saindo.
        runCallback()

        v.animate().alpha(0f).setStartDelay(140)
            .setDuration(380).setInterpolator(DecelerateInterpolator())
            .withEndAction { remove(v) }.start()
    }

    private fun runCallback() {
        val cb = onHiddenCallback
        onHiddenCallback = null
        cb?.invoke()
    }

    private fun remove(v: View) {
        (v.parent as? ViewGroup)?.removeView(v)
        if (view === v) view = null
        finishing = false
        runCallback()
    }

    /** Some imediatamente sem animação. */
    fun dismissNow() {
        handler.removeCallbacksAndMessages(null)
        onHiddenCallback = null
        view?.let { v ->
            v.animate().cancel()
            remove(v)
        }
        view = null
        finishing = false
    }

    /** Ponto central do item clicado, em coordenadas do root; sem âncora, cai no centro horizontal, a 1/3 da altura. */
    private fun anchorCenter(anchor: View?, root: View): Pair<Int, Int> {
        if (anchor == null || !anchor.isAttachedToWindow) {
            return root.width / 2 to root.height / 3
        }
        val a = IntArray(2); val r = IntArray(2)
        anchor.getLocationInWindow(a); root.getLocationInWindow(r)
        return (a[0] - r[0] + anchor.width / 2) to (a[1] - r[1] + anchor.height / 2)
    }

    val isActive: Boolean get() = view != null

    companion object {
        /** Tempo mínimo de exibição. */
        private const val MIN_SHOW_MS = 1350L

        /** Tempo máximo antes do fechamento automático. */
        private const val MAX_SHOW_MS = 8000L
    }
}
