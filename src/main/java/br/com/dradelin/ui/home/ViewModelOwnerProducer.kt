/*
 * Passes a ViewModelStoreOwner producer through; HomeFragment wraps ThisFragmentProducer in it.
 */
package br.com.dradelin.ui.home

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
