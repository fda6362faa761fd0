/*
 * Shows offers as a list: ListAdapter compares each submitted list through Diff,
 * onCreateViewHolder inflates one item binding per holder, and VH.bind fills in the name and
 * discount and sends taps on the use button to the onClick callback passed in.
 */
package br.com.dradelin.ui.coupons

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import br.com.dradelin.api.model.ShopeeOffer
import br.com.dradelin.databinding.ItemCouponBinding
import br.com.dradelin.utils.hide
import br.com.dradelin.utils.show

class CouponAdapter(
    private val onClick: (ShopeeOffer) -> Unit
) : ListAdapter<ShopeeOffer, CouponAdapter.VH>(Diff()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemCouponBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) =
        holder.bind(getItem(position))

    inner class VH(val b: ItemCouponBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(offer: ShopeeOffer) {
            b.tvOfferName.text = offer.name.ifEmpty { "Oferta Shopee" }

            // Both branches set the visibility because holders are reused; without the hide, a
            // recycled row could keep another offer's discount.
            if (offer.discount.isNotEmpty()) {
                b.tvDiscount.text = offer.discount
                b.tvDiscount.show()
            } else {
                b.tvDiscount.hide()
            }

            b.btnUse.setOnClickListener { onClick(offer) }
        }
    }

    class Diff : DiffUtil.ItemCallback<ShopeeOffer>() {
        /**
         * Identity is the url alone, and contents use equals, so any changed field rebinds the
         * row.
         */
        override fun areItemsTheSame(a: ShopeeOffer, b: ShopeeOffer) = a.url == b.url
        override fun areContentsTheSame(a: ShopeeOffer, b: ShopeeOffer) = a == b
    }
}
