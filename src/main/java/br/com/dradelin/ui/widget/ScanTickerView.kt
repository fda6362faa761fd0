/*
 * Draws a line chart of random values scrolling right to left, with a glowing dot near the right
 * edge. samples holds a fixed window of values from a bounded random walk. A repeating 260 ms
 * animator moves shift from 0 to 1 to slide the curve left by one step, and each repeat drops the
 * oldest sample and appends a new one. onDraw turns the window into a smoothed path and places the
 * dot by interpolating the samples under its x position.
 */
package br.com.dradelin.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.collections.ArrayDeque
import kotlin.random.Random

/**
 * "Scanner de preços" em estilo ECG, rolando da direita para a esquerda.
 */
class ScanTickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val dp = resources.displayMetrics.density
    /**
     * count samples span count - 2 steps of width, so the window always reaches past both edges
     * while it shifts.
     */
    private val count = 28
    private val samples = ArrayDeque<Float>()
    /**
     * Fraction of one step the curve has scrolled left in the current cycle, from 0 to 1.
     */
    private var shift = 0f
    private var animator: ValueAnimator? = null

    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2.4f * dp
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val glow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8f * dp
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        color = 0x33FF2D2D
    }
    private val head = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFF2D2D.toInt() }
    private val headGlow = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x55FF2D2D }
    private val path = Path()

    init {
        var v = 0.5f
        repeat(count) { v = next(v); samples.addLast(v) }
    }

    /**
     * Each step adds a value in [-0.1768, 0.1632], slightly biased downward, then clamps to
     * 0.10..0.90 so the line stays off the top and bottom edges.
     */
    private fun next(prev: Float): Float =
        (prev + (Random.nextFloat() - 0.52f) * 0.34f).coerceIn(0.10f, 0.90f)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 260L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { shift = it.animatedValue as Float; invalidate() }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationRepeat(a: Animator) {
                    // Removing before adding keeps exactly count samples, which the drawing and
                    // the index clamp rely on.
                    samples.removeFirst()
                    samples.addLast(next(samples.last()))
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() { animator?.cancel(); super.onDetachedFromWindow() }

    override fun onDraw(canvas: Canvas) {
        if (width == 0) return
        // With count 28 the step is width / 26, so sample 0 is drawn at -shift * step and sample
        // 27 at (27 - shift) * step, always at or past the right edge.
        val step = width.toFloat() / (count - 2)
        val h = height.toFloat()

        path.reset()
        for ((i, s) in samples.withIndex()) {
            val x = (i - shift) * step
            val y = h * (1f - s)
            if (i == 0) path.moveTo(x, y) else {
                // Both control points share the x halfway between the two samples and take the
                // previous and current heights, giving each segment flat tangents at its ends.
                val c = (i - 1) * step + step / 2 - shift * step
                path.cubicTo(c, h * (1f - samples.elementAt(i - 1)), c, y, x, y)
            }
        }

        line.shader = LinearGradient(
            0f, 0f, width.toFloat(), 0f, 0x00FF8A65, 0xFFFF2D2D.toInt(), Shader.TileMode.CLAMP
        )
        // The wide translucent glow is drawn first so the thin gradient line sits on top of it.
        canvas.drawPath(path, glow)
        canvas.drawPath(path, line)

        // Ponto vivo na borda direita (onde o "leitor" está processando).
        val hx = width - 10f * dp
        // Inverts x = (i - shift) * step to find the sample at or left of the dot; for width 1040
        // at density 1, step 40, hx 1030 and shift 0.25 give tick 26 and frac 0. The clamp to size
        // - 2 keeps tick + 1 a valid index.
        val tick = ((hx / step) + shift).toInt().coerceIn(0, samples.size - 2)
        val frac = (((hx - (tick - shift) * step) / step)).coerceIn(0f, 1f)
        // Linear interpolation between the two neighboring samples, flipped so larger values sit
        // higher.
        val yv = h * (1f - (samples[tick] + (samples[tick + 1] - samples[tick]) * frac))
        canvas.drawCircle(hx, yv, 9f * dp, headGlow)
        canvas.drawCircle(hx, yv, 4f * dp, head)
    }
}
