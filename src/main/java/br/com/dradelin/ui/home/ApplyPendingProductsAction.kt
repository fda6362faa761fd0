package br.com.dradelin.ui.home

internal class ApplyPendingProductsAction(private val fragment: HomeFragment) : Function0<Unit> {
    override fun invoke() {
        this.fragment.applyPendingProducts()
    }
}
