/*
 * Forwards a heart tap from the product adapter to HomeFragment.toggleFavorite with the requested
 * state.
 */
package br.com.dradelin.ui.home

import br.com.dradelin.api.model.Product

internal class FavoriteClickAction(private val fragment: HomeFragment, private val product: Product, private val willAdd: Boolean) : () -> Unit {
    override fun invoke() {
        fragment.toggleFavorite(product, willAdd)
    }
}
