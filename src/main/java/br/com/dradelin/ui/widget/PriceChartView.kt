/*
 * Draws a small price line chart on a Canvas: setData stores a copy of the (label, price) series
 * and the current price and asks for a redraw, and onDraw scales the series to the padded area on
 * every paint. Labels are not drawn; only the prices set the scale.
 */
package br.com.dradelin.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import br.com.dradelin.R

/**
 * Gráfico do histórico de preço: grade, linha da série (data, preço) e o ponto do preço atual.
 */
class PriceChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Pixels per dp; e.g. density 2 turns the 8dp pad into 16 px.
     */
    private val dp = resources.displayMetrics.density
    private var points: List<Pair<String, Float>> = emptyList()
    private var current = 0f

    private val grid = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.chart_grid)
        strokeWidth = 1f * dp
    }
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2.4f * dp
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        color = context.getColor(R.color.brand)
    }
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.glow_red) }
    private val path = Path()

    fun setData(points: List<Pair<String, Float>>, current: Float) {
        // Copied so later changes to the caller's list do not alter the drawing.
        this.points = points.toList()
        this.current = current
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val pad = 8f * dp
        val w = width - 2 * pad
        val h = height - 2 * pad
        // Four lines at 0, 1/3, 2/3 and the full plot height, drawn even without data.
        for (i in 0..3) {
            val y = pad + h * i / 3f
            canvas.drawLine(pad, y, pad + w, y, grid)
        }
        if (points.size < 2) return

        val min = points.minOf { it.second }
        val range = points.maxOf { it.second } - min
        // Uma série plana fica no meio da altura.
        fun x(i: Int) = pad + w * i / points.lastIndex
        // The lowest price maps to the bottom and the highest to the top; e.g. with min 10 and max
        // 20, a price of 15 gives pad + h/2.
        fun y(p: Float) = if (range > 0f) pad + h * (1f - (p - min) / range) else pad + h / 2

        path.reset()
        points.forEachIndexed { i, (_, p) -> if (i == 0) path.moveTo(x(i), y(p)) else path.lineTo(x(i), y(p)) }
        canvas.drawPath(path, line)
        // The current price uses the series' scale but is not part of its min or max.
        canvas.drawCircle(x(points.lastIndex), y(current), 4.5f * dp, dot)
    }
}
