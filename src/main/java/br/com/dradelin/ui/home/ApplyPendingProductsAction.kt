/*
 * Overlay finish callback that applies HomeFragment's held product list when invoked.
 */
package br.com.dradelin.ui.home

internal class ApplyPendingProductsAction(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.applyPendingProducts()
    }
}
