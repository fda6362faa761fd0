/*
 * Shows products as cards in a RecyclerView, with title, price, discount, rating, image, a
 * favorite heart, a share button and an open action. Favorite state is a set of ids held inside
 * the adapter and replaced through updateFavorites. When that set changes, every row is rebound
 * with the "fav" payload, which repaints only the heart. A heart tap reports the opposite of the
 * current state through onFavoriteClick, and the colour changes only after the caller pushes new
 * ids back. Full binds run a staggered entrance animation whose progress lastAnimated tracks and
 * resetEntranceAnimation clears.
 */
package br.com.dradelin.ui.home

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import br.com.dradelin.R
import br.com.dradelin.api.model.Product
import br.com.dradelin.databinding.ItemProductBinding
import br.com.dradelin.utils.animateScale
import br.com.dradelin.utils.formatSales
import br.com.dradelin.utils.hide
import br.com.dradelin.utils.show
import br.com.dradelin.utils.toBRL
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * ProductAdapter — lista de produtos com entrada animada.
 */
class ProductAdapter(
    private val onProductClick: (Product) -> Unit,
    private val onFavoriteClick: (Product, Boolean) -> Unit
) : ListAdapter<Product, ProductAdapter.ViewHolder>(DiffCallback()) {

    /**
     * Read by paintFavorite and by the heart click handler, and replaced as a whole on each
     * updateFavorites call.
     */
    private val favoriteIds = mutableSetOf<Long>()

    fun updateFavorites(ids: Set<Long>) {
        // The comparison must run before clear, or it would compare against the already replaced
        // set. For example, {1, 2} against {1, 2} gives false and no rows are rebound.
        val changed = ids != favoriteIds
        favoriteIds.clear()
        favoriteIds.addAll(ids)
        if (changed) {
            // The "fav" payload sends each row to the paintFavorite-only branch of the
            // three-argument onBindViewHolder, so images are not reloaded and the entrance
            // animation does not rerun.
            notifyItemRangeChanged(0, itemCount, "fav")
        }
    }

    // ── Entrada animada em cascata ───────────────────────────────────────────
    private var lastAnimated = -1

    /**
     * lastAnimated only ever rises to the highest position animated so far. A position at or below
     * it snaps to its final state, so scrolling back up does not replay the animation. Cancelling
     * first stops an animation left running on a recycled view.
     */
    private fun animateIn(view: View, position: Int) {
        view.animate().cancel()
        if (position <= lastAnimated) { // already animated: show instantly
            view.alpha = 1f; view.translationY = 0f
            view.scaleX = 1f; view.scaleY = 1f
            return
        }
        lastAnimated = position
        val density = view.resources.displayMetrics.density
        view.alpha = 0f
        // The 42 dp offset is converted to pixels, so a density of 3 gives 126 px.
        view.translationY = 42f * density
        view.scaleX = 0.94f
        view.scaleY = 0.94f
        // The delay is (position mod 6) × 55 ms, from 0 to 275 ms. Position 7 therefore waits 55
        // ms, and each run of six rows cascades.
        view.animate()
            .alpha(1f).translationY(0f).scaleX(1f).scaleY(1f)
            .setStartDelay(((position % 6) * 55).toLong())
            .setDuration(460)
            .setInterpolator(DecelerateInterpolator(2.2f))
            .start()
    }

    /** Permite replay da animação de entrada. */
    fun resetEntranceAnimation() { lastAnimated = -1 }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Desativa o ItemAnimator; a entrada usa animação própria.
        recyclerView.itemAnimator = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val b = ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(b)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    /**
     * If the payload list has no "fav" entry, including the empty list RecyclerView passes for a
     * full bind, the row falls back to a full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.contains("fav")) holder.paintFavorite(getItem(position))
        else onBindViewHolder(holder, position)
    }

    inner class ViewHolder(val binding: ItemProductBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Every optional view is shown or hidden in both branches because holders are recycled and
         * keep the state of the previous product.
         */
        fun bind(product: Product, position: Int) = with(binding) {
            tvTitle.text = product.title
            tvPrice.text = product.price.toBRL()

            // Desconto + preço antigo
            if (product.discount > 0) {
                tvDiscount.text = "-${product.discount}%"
                tvDiscount.show()
                // The old price appears only when there is a positive discount and priceOld is
                // higher than price. Otherwise it stays hidden even when a discount badge shows.
                if (product.priceOld > product.price) {
                    tvPriceOld.text = product.priceOld.toBRL()
                    // Adds strike-through while keeping the text view's existing paint flags.
                    tvPriceOld.paintFlags = tvPriceOld.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    tvPriceOld.show()
                } else {
                    tvPriceOld.hide()
                }
            } else {
                tvDiscount.hide()
                tvPriceOld.hide()
            }

            // Melhor preço
            if (product.bestPrice) tvBestPrice.show() else tvBestPrice.hide()

            // Avaliação + vendas
            if (product.rating > 0 || product.sales > 0) {
                // "–" fills the rating slot when only sales exist. The format uses the device's
                // default locale, so 4.5 may appear as "4,5".
                tvRating.text = if (product.rating > 0) "%.1f".format(product.rating) else "–"
                tvSales.text = if (product.sales > 0) "· ${formatSales(product.sales)} vendidos" else ""
                ratingRow.show()
            } else {
                ratingRow.hide()
            }

            // The load is tied to the row's view and replaces the previous image with a 220 ms
            // crossfade.
            Glide.with(root)
                .load(product.image)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade(220))
                .into(ivProduct)

            paintFavorite(product)

            // Coração: anima e alterna em tempo real
            btnFavorite.setOnClickListener {
                it.animateScale(1.35f)
                // The requested state is the inverse of the set's current membership. The heart
                // colour is not touched here; it follows once updateFavorites delivers the new
                // ids.
                val nowFav = !favoriteIds.contains(product.id)
                onFavoriteClick(product, nowFav)
            }

            btnVerOferta.setOnClickListener { onProductClick(product) }
            root.setOnClickListener { onProductClick(product) }

            // Shares plain text made of title, formatted price and URL on separate lines, through
            // a chooser titled with R.string.share.
            btnShare.setOnClickListener {
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT,
                        "${product.title}\n${product.price.toBRL()}\n${product.url}")
                }
                binding.root.context.startActivity(
                    Intent.createChooser(shareIntent, binding.root.context.getString(R.string.share))
                )
            }

            // Runs after all content is set, so the card fades in already filled.
            animateIn(root, position)
        }

        fun paintFavorite(product: Product) {
            val isFav = favoriteIds.contains(product.id)
            binding.btnFavorite.setColorFilter(if (isFav) binding.root.context.getColor(R.color.glow_red) else Color.WHITE)
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<Product>() {
        /**
         * Rows count as the same item when ids match, and a row is rebound when Product == reports
         * a difference.
         */
        override fun areItemsTheSame(old: Product, product: Product) = old.id == product.id
        override fun areContentsTheSame(old: Product, product: Product) = old == product
    }

    /**
     * A single view type, 0, is used for every row.
     */
    override fun getItemViewType(position: Int) = 0
}
