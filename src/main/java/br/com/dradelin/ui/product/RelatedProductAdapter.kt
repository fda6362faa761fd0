/*
 * Shows related products as compact cards with title, price, an optional discount badge and image,
 * and a tap hands the product to onClick. There are no favorites, payloads or animations.
 */
package br.com.dradelin.ui.product

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import br.com.dradelin.api.model.Product
import br.com.dradelin.databinding.ItemRelatedBinding
import br.com.dradelin.utils.hide
import br.com.dradelin.utils.show
import br.com.dradelin.utils.toBRL
import com.bumptech.glide.Glide

class RelatedProductAdapter(
    private val onClick: (Product) -> Unit
) : ListAdapter<Product, RelatedProductAdapter.VH>(Diff()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemRelatedBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    inner class VH(val b: ItemRelatedBinding) : RecyclerView.ViewHolder(b.root) {

        /**
         * The discount badge is shown or hidden on every bind because recycled holders keep the
         * previous product's visibility. A discount of zero or less hides it.
         */
        fun bind(p: Product) {
            b.tvTitle.text = p.title
            b.tvPrice.text = p.price.toBRL()

            if (p.discount > 0) {
                b.tvDiscount.text = "-${p.discount}%"
                b.tvDiscount.show()
            } else {
                b.tvDiscount.hide()
            }

            // A dark gray placeholder fills the image until Glide finishes loading, center-cropped
            // into ivProduct.
            Glide.with(b.root)
                .load(p.image)
                .centerCrop()
                .placeholder(android.R.color.darker_gray)
                .into(b.ivProduct)

            // The listener is replaced on each bind, so a tap always delivers the product
            // currently bound.
            b.root.setOnClickListener { onClick(p) }
        }
    }

    /**
     * Items match by id. A product with the same id whose == comparison fails is rebound in place
     * rather than inserted as a new row.
     */
    class Diff : DiffUtil.ItemCallback<Product>() {
        override fun areItemsTheSame(a: Product, b: Product) = a.id == b.id
        override fun areContentsTheSame(a: Product, b: Product) = a == b
    }
}
