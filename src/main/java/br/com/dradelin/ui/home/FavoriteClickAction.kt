package br.com.dradelin.ui.home

import br.com.dradelin.api.model.Product

internal class FavoriteClickAction(private val fragment: HomeFragment, private val product: Product, private val willAdd: Boolean) : Function0<Unit> {
    override fun invoke() {
        this.fragment.toggleFavorite(this.product, this.willAdd)
    }
}
