/*
 * Renders price-alert rows, each showing a product's title, BRL price, image, a status pill and an
 * optional lowest-price line. The bind method picks one of three status styles from AlertItem's
 * atLow and hasHistory flags. Tapping a row passes the product to onClick, and the remove button
 * passes the whole item to onRemove. An entry slide-and-fade runs once per position, tracked by
 * lastAnimated across binds.
 */
package br.com.dradelin.ui.favorites

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import br.com.dradelin.R
import br.com.dradelin.api.model.Product
import br.com.dradelin.databinding.ItemAlertBinding
import br.com.dradelin.utils.hide
import br.com.dradelin.utils.show
import br.com.dradelin.utils.toBRL
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class AlertAdapter(
    private val onClick: (Product) -> Unit,
    private val onRemove: (AlertItem) -> Unit
) : ListAdapter<AlertItem, AlertAdapter.VH>(Diff()) {

    /**
     * This is the highest position already animated. Rows at or below it are shown at rest, so
     * scrolling back does not replay the entrance. It starts at -1 so that position 0 animates.
     */
    private var lastAnimated = -1

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // With no item animator, only the manual entry animation in bind moves rows.
        recyclerView.itemAnimator = null
    }

    inner class VH(val b: ItemAlertBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(item: AlertItem, position: Int) {
            val ctx = b.root.context
            val p = item.product

            b.tvTitle.text = p.title
            b.tvPrice.text = p.price.toBRL()

            Glide.with(b.root)
                .load(p.image)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(b.ivProduct)

            // Etiqueta de status
            when {
                item.atLow -> {
                    b.tvStatus.text = "▼ No menor preço registrado"
                    b.tvStatus.setTextColor(ctx.getColor(R.color.live_green))
                    b.tvStatus.setBackgroundResource(R.drawable.bg_live_pill_green)
                }
                item.hasHistory -> {
                    // This branch is reached only when hasHistory is true, so minPrice is non-null
                    // and above zero. For example, a price of 120.0 with a minimum of 100.0 shows
                    // 20.0 above.
                    val diff = p.price - (item.minPrice ?: 0.0)
                    b.tvStatus.text = "${diff.toBRL()} acima do menor"
                    b.tvStatus.setTextColor(ctx.getColor(R.color.glow_red))
                    b.tvStatus.setBackgroundResource(R.drawable.bg_live_pill)
                }
                else -> {
                    b.tvStatus.text = "Monitorando o preço"
                    b.tvStatus.setTextColor(ctx.getColor(R.color.text_muted))
                    b.tvStatus.setBackgroundResource(R.drawable.bg_search_pill)
                }
            }

            // Linha do menor preço + data
            if (item.hasHistory && !item.atLow) {
                val date = formatDate(item.minDate)
                b.tvMin.text = "Menor preço: ${(item.minPrice ?: 0.0).toBRL()}" +
                        if (date.isNotEmpty()) " em $date" else ""
                b.tvMin.show()
            } else {
                b.tvMin.hide()
            }

            b.root.setOnClickListener { onClick(p) }
            b.btnRemoveAlert.setOnClickListener { onRemove(item) }

            // A recycled view may still be mid-animation, so that animation is stopped before the
            // view is reset or animated again.
            b.root.animate().cancel()
            if (position > lastAnimated) {
                lastAnimated = position
                // The offset is 28dp in pixels. The delay cycles every 8 rows: position 10 waits
                // (10 % 8) * 55 = 110 ms.
                val offset = (28 * ctx.resources.displayMetrics.density)
                b.root.alpha = 0f
                b.root.translationY = offset
                b.root.animate()
                    .alpha(1f).translationY(0f)
                    .setStartDelay((position % 8) * 55L)
                    .setDuration(420L)
                    .setInterpolator(DecelerateInterpolator(2.0f))
                    .start()
            } else {
                // This clears alpha and offset left by a cancelled animation, so a reused view
                // never stays faded or shifted.
                b.root.alpha = 1f
                b.root.translationY = 0f
            }
        }
    }

    // "aaaa-mm-dd..." → "dd/mm"
    private fun formatDate(raw: String): String {
        // If the input lacks two dashes in its first 10 characters, the result is an empty string,
        // and bind then omits the date suffix.
        val datePart = raw.take(10)
        val parts    = datePart.split("-")
        return if (parts.size == 3) "${parts[2]}/${parts[1]}" else ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemAlertBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) =
        holder.bind(getItem(position), position)

    class Diff : DiffUtil.ItemCallback<AlertItem>() {
        // Identity is the product id, so a changed price or minimum rebinds the same row. Contents
        // use data-class equality over product, minPrice and minDate.
        override fun areItemsTheSame(a: AlertItem, b: AlertItem) = a.product.id == b.product.id
        override fun areContentsTheSame(a: AlertItem, b: AlertItem) = a == b
    }
}
