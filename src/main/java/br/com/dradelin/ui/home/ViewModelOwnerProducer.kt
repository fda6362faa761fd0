package br.com.dradelin.ui.home

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProducer(ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStoreOwner> {
    private val ownerProducer: Function0<ViewModelStoreOwner>

    init {
        this.ownerProducer = ownerProducer
    }

    override fun invoke(): ViewModelStoreOwner {
        return this.ownerProducer.invoke()
    }
}
