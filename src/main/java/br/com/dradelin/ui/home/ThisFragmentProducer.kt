/*
 * Returns the fragment it was built with, which serves as the ViewModel owner.
 */
package br.com.dradelin.ui.home

import androidx.fragment.app.Fragment

class ThisFragmentProducer(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
