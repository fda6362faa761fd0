package br.com.dradelin.ui.home

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProducer(extrasProducer: Function0<CreationExtras?>?, ownerDelegate: Lazy<ViewModelStoreOwner>) : Function0<CreationExtras> {
    private val extrasProducer: Function0<CreationExtras?>?
    private val ownerDelegate: Lazy<ViewModelStoreOwner>

    init {
        this.extrasProducer = extrasProducer
        this.ownerDelegate = ownerDelegate
    }

    override fun invoke(): CreationExtras {
        val defaultCreationExtras: CreationExtras
        if (this.extrasProducer != null) {
            val creationExtras: CreationExtras? = this.extrasProducer.invoke()
            if (creationExtras != null) {
                return creationExtras
            }
        }
        val owner: ViewModelStoreOwner = this.ownerDelegate.value
        val factory = owner as? HasDefaultViewModelProviderFactory
        if (factory != null) {
            defaultCreationExtras = factory.defaultViewModelCreationExtras
        } else {
            defaultCreationExtras = CreationExtras.Empty
        }
        return defaultCreationExtras
    }

}
