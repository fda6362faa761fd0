package br.com.dradelin.ui.home

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(ownerDelegate: Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    private val ownerDelegate: Lazy<ViewModelStoreOwner>

    init {
        this.ownerDelegate = ownerDelegate
    }

    override fun invoke(): ViewModelStore {
        val owner: ViewModelStoreOwner = this.ownerDelegate.value
        return owner.viewModelStore
    }
}
