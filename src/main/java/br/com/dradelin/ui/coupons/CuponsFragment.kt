/*
 * Shows the coupon list. onViewCreated binds the views, sets the greeting from the session's
 * display name and wires the adapter so that a tap opens the offer url in a custom tab, then calls
 * loadCoupons. loadCoupons fades in a searching banner and fetches offers in a coroutine tied to
 * the view lifecycle. On success or failure the banner fades out, and the empty text shows when
 * there are no offers or the call throws. The lateinit view fields are assigned in onViewCreated,
 * which must happen before loadCoupons or hideBanner run.
 */
package br.com.dradelin.ui.coupons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.dradelin.R
import br.com.dradelin.api.ApiClient
import br.com.dradelin.utils.SessionManager
import br.com.dradelin.utils.hide
import br.com.dradelin.utils.openCustomTab
import br.com.dradelin.utils.show
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class CuponsFragment : Fragment() {

    private lateinit var rvCoupons: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvEmpty: TextView
    private lateinit var btnVerTodos: MaterialButton
    private lateinit var searchingBanner: LinearLayout
    private lateinit var tvSearchingLabel: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_coupons, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvCoupons = view.findViewById(R.id.rvCoupons)
        progressBar = view.findViewById(R.id.progressBar)
        tvEmpty = view.findViewById(R.id.tvEmpty)
        btnVerTodos = view.findViewById(R.id.btnVerTodos)
        searchingBanner = view.findViewById(R.id.searchingBanner)
        tvSearchingLabel = view.findViewById(R.id.tvSearchingLabel)

        // Usa o nome de exibição da sessão; sem nome, mostra o texto anônimo.
        val session = SessionManager.getInstance(requireContext())
        val userName = session.getDisplayName()
        tvSearchingLabel.text = if (userName.isNotEmpty())
            getString(R.string.procurando_cupons, userName)
        else
            getString(R.string.procurando_cupons_anon)

        val adapter = CouponAdapter { offer ->
            requireContext().openCustomTab(offer.url)
        }
        rvCoupons.layoutManager = LinearLayoutManager(requireContext())
        rvCoupons.adapter = adapter

        btnVerTodos.setOnClickListener {
            requireContext().openCustomTab("https://shopee.com.br/m/cupom-de-desconto")
        }

        loadCoupons(adapter)
    }

    private fun loadCoupons(adapter: CouponAdapter) {
        progressBar.hide()
        tvEmpty.hide()
        searchingBanner.visibility = View.VISIBLE
        // Alpha starts at 0 so the 300 ms animation fades the banner in from invisible instead of
        // jumping to full opacity.
        searchingBanner.alpha = 0f
        searchingBanner.animate().alpha(1f).setDuration(300).start()

        // The view lifecycle scope cancels the request when the view is destroyed, so the code
        // below does not touch views that are gone.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val offers = ApiClient.api.getCoupons()
                hideBanner()
                if (offers.isEmpty()) tvEmpty.show()
                else adapter.submitList(offers)
            } catch (e: Exception) {
                hideBanner()
                tvEmpty.show()
            }
        }
    }

    private fun hideBanner() {
        // GONE is set only after the 250 ms fade ends, so the banner stays laid out while it
        // fades.
        searchingBanner.animate().alpha(0f).setDuration(250).withEndAction {
            searchingBanner.visibility = View.GONE
        }.start()
    }
}
