package br.com.dradelin.ui.home

internal class HomeFragmentSetupObserversClosure4x1(private val fragment: HomeFragment) : Function0<Unit> {
    override fun invoke() {
        this.fragment.applyPendingProducts()
    }
}
