/*
 * Pairs a product with its recorded lowest price and date, deriving history and at-low flags.
 */
package br.com.dradelin.ui.favorites

import br.com.dradelin.api.model.Product

data class AlertItem(
    val product: Product,
    val minPrice: Double?,
    val minDate: String
) {
    val hasHistory get() = minPrice != null && minPrice > 0.0
    val atLow get() = hasHistory && product.price <= (minPrice ?: 0.0) + 0.009
}
