/*
 * Draws concentric rings that grow from the center and fade out, driven by one repeating linear
 * 0..1 animation stored in phase. onDraw offsets that phase per ring so the rings are spread
 * evenly through each cycle. The animation starts on attach and stops on detach, and setting
 * periodMs restarts a running animation so the new duration applies.
 */
package br.com.dradelin.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.min

/**
 * Anima anéis concêntricos (ripple) saindo do centro.
 */
class PulseRingsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val dp = resources.displayMetrics.density
    private var animator: ValueAnimator? = null
    private var phase = 0f

    var ringColor: Int = 0xFFFF2D2D.toInt()
        set(value) { field = value; invalidate() }
    var ringCount = 3
    var minRadiusFraction = 0.28f   // a partir de onde o ring nasce
    var maxAlpha = 0.55f
    var periodMs = 2200L
        set(value) { field = value; if (animator != null) { stop(); start() } }
    /** Se true pinta o disco sólido; se false, contorno (anel). */
    var filled = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * dp
    }

    fun start() {
        val a = animator
        // Returns early while an animation is already running, so repeated calls do not stack
        // animators.
        if (a != null && a.isRunning) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = periodMs
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { phase = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    fun stop() { animator?.cancel(); animator = null }

    override fun onAttachedToWindow() { super.onAttachedToWindow(); start() }
    override fun onDetachedFromWindow() { stop(); super.onDetachedFromWindow() }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // Subtracting the stroke width keeps the outline inside the view; for a 200x100 view at
        // density 2, maxR is 50 - 4 = 46 and minR is 46 * 0.28 = 12.88.
        val maxR = min(width, height) / 2f - paint.strokeWidth
        val minR = maxR * minRadiusFraction

        paint.style = if (filled) Paint.Style.FILL else Paint.Style.STROKE
        for (i in 0 until ringCount) {
            // With 3 rings and phase 0.5 the rings sit at progress 0.5, 0.833 and 0.167; the
            // modulo wraps a ring back to the center after it reaches the edge.
            val p = ((phase + i.toFloat() / ringCount) % 1f)
            // At p = 0.5 a ring has covered 1 - 0.25 = 0.75 of the way from minR to maxR, so rings
            // move fast near the center and slow near the edge.
            val r = minR + (maxR - minR) * (1f - (1f - p) * (1f - p)) // ease-out
            // Alpha falls linearly to 0 as a ring reaches maxR; at p = 0.5 with maxAlpha 0.55 it
            // is 70 out of 255.
            val a = ((1f - p) * maxAlpha * 255).toInt().coerceIn(0, 255)
            // Only the RGB of ringColor is kept; its own alpha byte is replaced by the computed
            // one.
            paint.color = (a shl 24) or (ringColor and 0x00FFFFFF)
            canvas.drawCircle(cx, cy, r, paint)
        }
    }
}
