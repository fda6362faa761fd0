/*
 * Chooses the ViewModel factory for ViewModelLazy from the lazily resolved owner.
 */
package br.com.dradelin.ui.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProducer(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // Uses the owner's default factory when it offers one; otherwise falls back to the
        // fragment's own default factory.
        val hasDefaultFactory = ownerDelegate.value as? HasDefaultViewModelProviderFactory
        if (hasDefaultFactory != null) {
            return hasDefaultFactory.defaultViewModelProviderFactory
        }
        return fragment.defaultViewModelProviderFactory
    }
}
