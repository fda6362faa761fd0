/*
 * Shows a one-row footer that offers a load-more button, shows a loading indicator, or hides
 * itself once nothing more can be loaded. setState records the flags, starts or stops a text
 * animation on the main thread and rebinds row 0. bind then picks the layout from those flags. The
 * animation writes through currentVH, the holder bound last, so it changes no text until a bind
 * has happened.
 */
package br.com.dradelin.ui.home

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.dradelin.databinding.ItemLoadMoreBinding

/**
 * Rodapé com botão de carregar mais ou indicador "Carregando…".
 */
class FooterAdapter(private val onLoadMore: () -> Unit) :
    RecyclerView.Adapter<FooterAdapter.VH>() {

    private var isLoading = false
    private var hasMore   = true

    // Animação de "Carregando…" com pontos rotativos via Handler
    private val handler = Handler(Looper.getMainLooper())
    private var dotCount = 0
    private var currentVH: VH? = null
    private val dotsRunnable = object : Runnable {
        override fun run() {
            // Cycles 0→1→2→0, and because the count is bumped before writing, the text shows two
            // dots, then three, then one, changing every 450 ms.
            dotCount = (dotCount + 1) % 3
            currentVH?.b?.tvLoadMore?.text = "Carregando" + ".".repeat(dotCount + 1)
            handler.postDelayed(this, 450L)
        }
    }

    fun setState(loading: Boolean, hasMore: Boolean) {
        // A repeated call with the same flags does nothing, so the animation is not restarted and
        // the row is not rebound.
        if (isLoading == loading && this.hasMore == hasMore) return
        isLoading = loading
        this.hasMore = hasMore
        if (loading) {
            handler.removeCallbacks(dotsRunnable)
            handler.post(dotsRunnable)
        } else {
            handler.removeCallbacks(dotsRunnable)
        }
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemLoadMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind()

    override fun getItemCount() = 1
    override fun getItemViewType(position: Int) = VIEW_TYPE

    inner class VH(val b: ItemLoadMoreBinding) : RecyclerView.ViewHolder(b.root) {
        init { b.btnLoadMore.setOnClickListener { onLoadMore() } }

        fun bind() {
            currentVH = this
            when {
                // Loading is checked before hasMore, so a load in progress hides the button even
                // when more items exist.
                isLoading -> {
                    b.root.visibility = View.VISIBLE
                    b.btnLoadMore.visibility = View.GONE
                    b.progressGroup.visibility = View.VISIBLE
                }
                hasMore -> {
                    b.root.visibility = View.VISIBLE
                    b.btnLoadMore.visibility = View.VISIBLE
                    b.progressGroup.visibility = View.GONE
                }
                else -> b.root.visibility = View.GONE  // sem mais → ocultar completamente
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Stops the self-rescheduling dots loop once the footer leaves the list.
        handler.removeCallbacks(dotsRunnable)
    }

    companion object { const val VIEW_TYPE = 200 }
}
