package br.com.dradelin.ui.home

import androidx.fragment.app.Fragment

class ThisFragmentProducer(fragment: Fragment) : Function0<Fragment> {
    private val fragment: Fragment

    init {
        this.fragment = fragment
    }

    override fun invoke(): Fragment {
        return fragment
    }
}
