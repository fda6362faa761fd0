/*
 * Shows products as flash-deal cards in a RecyclerView through a ListAdapter. Each bind fills the
 * title, the price and the optional discount and sales badges, loads the image with a cross-fade
 * and sends taps to onClick. A card fades and slides in from the right only when its position is
 * higher than any position animated so far; every other bind shows it in place at once.
 */
package br.com.dradelin.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import br.com.dradelin.api.model.Product
import br.com.dradelin.databinding.ItemFlashDealBinding
import br.com.dradelin.utils.formatSales
import br.com.dradelin.utils.hide
import br.com.dradelin.utils.show
import br.com.dradelin.utils.toBRL
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class FlashDealAdapter(private val onClick: (Product) -> Unit) :
    androidx.recyclerview.widget.ListAdapter<Product, FlashDealAdapter.VH>(Diff()) {

    // Entrada suave só na 1ª exibição de cada card; reciclagem sem piscar.
    private var lastAnimated = -1

    /**
     * With no item animator, list updates can't fight the per-card entrance animation set in bind.
     */
    override fun onAttachedToRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        recyclerView.itemAnimator = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemFlashDealBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) =
        holder.bind(getItem(position), position)

    inner class VH(val b: ItemFlashDealBinding) : androidx.recyclerview.widget.RecyclerView.ViewHolder(b.root) {
        fun bind(p: Product, position: Int) {
            b.tvTitle.text = p.title
            b.tvPrice.text = p.price.toBRL()

            if (p.discount > 0) { b.tvDiscount.text = "-${p.discount}%"; b.tvDiscount.show() } else b.tvDiscount.hide()
            if (p.sales > 0) { b.tvSales.text = "🔥 ${formatSales(p.sales)} vendidos"; b.tvSales.show() } else b.tvSales.hide()

            Glide.with(b.root).load(p.image).centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade(220))
                .into(b.ivProduct)

            b.root.setOnClickListener { onClick(p) }

            // A recycled view may still be animating from its old position, and that animation
            // would overwrite the alpha and translation set below.
            b.root.animate().cancel()
            // lastAnimated only grows, so scrolling back shows cards without animating them again.
            // The start delay is capped at five steps: position 2 waits 140 ms, and position 9
            // waits 350 ms, the same as position 5.
            if (position > lastAnimated) {
                lastAnimated = position
                val d = b.root.resources.displayMetrics.density
                b.root.alpha = 0f
                b.root.translationX = 60f * d
                b.root.animate().alpha(1f).translationX(0f)
                    .setStartDelay(position.coerceAtMost(5) * 70L).setDuration(480)
                    .setInterpolator(DecelerateInterpolator(2f)).start()
            } else {
                b.root.alpha = 1f
                b.root.translationX = 0f
            }
        }
    }

    class Diff : androidx.recyclerview.widget.DiffUtil.ItemCallback<Product>() {
        /**
         * Same id means the same card; == then decides whether that card must be bound again.
         */
        override fun areItemsTheSame(a: Product, b: Product) = a.id == b.id
        override fun areContentsTheSame(a: Product, b: Product) = a == b
    }
}
