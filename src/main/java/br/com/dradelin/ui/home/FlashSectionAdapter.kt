/*
 * Shows the flash-deal section as a single row holding a horizontal list of deals, a clock and a
 * blinking live dot. setDeals swaps the list and rebinds row 0, and bind either hands the deals to
 * the inner FlashDealAdapter or hides the whole row when the list is empty. The clock ticks once a
 * second on the main thread, but only while the row is attached to a window; an attach-state
 * listener starts and stops it.
 */
package br.com.dradelin.ui.home

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.dradelin.api.model.Product
import br.com.dradelin.databinding.ItemFlashSectionBinding
import br.com.dradelin.utils.startBlink
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Seção de promoções relâmpago. Possui relógio ao vivo (atualiza a cada 1s)
 * e indicador "AO VIVO" piscante. Oculta-se quando a lista está vazia.
 */
class FlashSectionAdapter(
    private val onProductClick: (Product) -> Unit
) : RecyclerView.Adapter<FlashSectionAdapter.VH>() {

    private var deals: List<Product> = emptyList()
    /**
     * Row 0 is the only row, so rebinding it is enough to refresh the section or hide it.
     */
    fun setDeals(list: List<Product>) { deals = list; notifyItemChanged(0) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemFlashSectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind()

    override fun getItemCount() = 1
    override fun getItemViewType(position: Int) = VIEW_TYPE

    inner class VH(val b: ItemFlashSectionBinding) : RecyclerView.ViewHolder(b.root) {
        /**
         * Created once per holder, so the nested list keeps the same adapter across rebinds.
         */
        private val flashAdapter = FlashDealAdapter(onProductClick)
        private val handler = Handler(Looper.getMainLooper())
        private val clockFormat = SimpleDateFormat("HH:mm:ss", Locale("pt", "BR"))

        private val tick = object : Runnable {
            override fun run() {
                b.tvFlashClock.text = "AO VIVO · ${clockFormat.format(Date())}"
                // Reschedules itself, so a single post keeps the clock running until
                // removeCallbacks stops it.
                handler.postDelayed(this, 1_000L)
            }
        }

        init {
            b.rvFlash.layoutManager = LinearLayoutManager(b.root.context, LinearLayoutManager.HORIZONTAL, false)
            b.rvFlash.adapter = flashAdapter

            // Inicia/para animações conforme ciclo de vida
            b.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // Clearing first keeps a reattach from starting a second one-second loop
                    // alongside the first.
                    handler.removeCallbacks(tick)
                    handler.post(tick)
                    b.flashLiveDot.startBlink()
                }
                override fun onViewDetachedFromWindow(v: View) {
                    handler.removeCallbacks(tick)
                    b.flashLiveDot.animate().cancel()
                }
            })
        }

        fun bind() {
            if (deals.isNotEmpty()) {
                b.root.visibility = View.VISIBLE
                flashAdapter.submitList(deals)
            } else {
                b.root.visibility = View.GONE
            }
        }
    }

    companion object { const val VIEW_TYPE = 100 }
}
