/*
 * Supplies CreationExtras for ViewModelLazy: the explicit producer's result when there is a
 * producer and it returns non-null, otherwise the owner's default extras.
 */
package br.com.dradelin.ui.home

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        if (extrasProducer != null) {
            val creationExtras = extrasProducer.invoke()
            if (creationExtras != null) {
                return creationExtras
            }
        }
        // An owner without default extras gets CreationExtras.Empty; reading ownerDelegate here
        // resolves the lazy owner.
        val factory = ownerDelegate.value as? HasDefaultViewModelProviderFactory
        return if (factory != null) factory.defaultViewModelCreationExtras else CreationExtras.Empty
    }
}
