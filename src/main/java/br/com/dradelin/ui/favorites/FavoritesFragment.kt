/*
 * Shows the user's favorite products in a two-column grid and their price alerts in a
 * single-column list, switched by a two-part control whose indicator slides between its halves.
 * selectTab is the one place that changes showingAlerts; it moves the indicator, swaps which list
 * is visible and asks the view model for alerts. The four observed LiveData feed the two adapters,
 * and updateLoading and updateEmptyState read showingAlerts to pick which loading flag and list
 * apply. The view binding exists only between onCreateView and onDestroyView, so the helpers
 * return early when it is null.
 */
package br.com.dradelin.ui.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.dradelin.R
import br.com.dradelin.api.model.Product
import br.com.dradelin.databinding.FragmentFavoritesBinding
import br.com.dradelin.ui.home.ProductAdapter
import br.com.dradelin.utils.hide
import br.com.dradelin.utils.show
import com.google.android.material.snackbar.Snackbar

class FavoritesFragment : Fragment() {

    private var _binding: FragmentFavoritesBinding? = null
    /**
     * Throws if read outside the view lifecycle, which is why the helpers read _binding instead.
     */
    private val binding get() = _binding!!

    private val viewModel: FavoritesViewModel by viewModels()
    private lateinit var adapter: ProductAdapter
    private lateinit var alertAdapter: AlertAdapter
    /**
     * Holds the active tab and outlives the view, so a rebuilt view opens on the last tab chosen.
     */
    private var showingAlerts = false

    companion object {
        const val TAB_ALERTS = "alerts"
        const val ARG_TAB = "tab"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFavoritesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tab argument is removed once read, so a later view creation does not force the
        // alerts tab again from the argument.
        if (arguments?.getString(ARG_TAB) == TAB_ALERTS) {
            showingAlerts = true
            arguments?.remove(ARG_TAB)
        }

        adapter = ProductAdapter(
            onProductClick = { openProductDetail(it) },
            onFavoriteClick = { product, _ -> viewModel.removeFavorite(product) }
        )
        binding.rvFavorites.apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = this@FavoritesFragment.adapter
        }

        alertAdapter = AlertAdapter(
            onClick = { openProductDetail(it) },
            onRemove = { item ->
                viewModel.removeAlert(item)
                Snackbar
                    .make(binding.root, getString(R.string.alerta_removido), Snackbar.LENGTH_SHORT)
                    .show()
            }
        )
        binding.rvAlerts.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@FavoritesFragment.alertAdapter
        }

        binding.tabFavorites.setOnClickListener { selectTab(false, animate = true) }
        binding.tabAlerts.setOnClickListener { selectTab(true, animate = true) }
        // Posting waits until segContainer has been laid out, so its width is known when selectTab
        // sizes the indicator; without it halfWidth would be 0.
        binding.segContainer.post { selectTab(showingAlerts, animate = false) }

        viewModel.favorites.observe(viewLifecycleOwner) { products ->
            adapter.submitList(products)
            // The empty state is refreshed only when this list is the one on screen.
            if (!showingAlerts) updateEmptyState()
        }

        viewModel.alerts.observe(viewLifecycleOwner) { items ->
            alertAdapter.submitList(items ?: emptyList())
            if (showingAlerts) updateEmptyState()
        }

        viewModel.loading.observe(viewLifecycleOwner) { updateLoading() }
        viewModel.alertsLoading.observe(viewLifecycleOwner) { updateLoading() }
    }

    private fun selectTab(alerts: Boolean, animate: Boolean) {
        val b = _binding ?: return
        showingAlerts = alerts

        // For example, a width of 400 px with 8 px padding on each side gives 384 px, so each half
        // is 192 px and the alerts position is translationX 192.
        val segWidth = b.segContainer.width - b.segContainer.paddingStart - b.segContainer.paddingEnd
        val halfWidth = segWidth / 2
        // Layout params are reassigned only when the width changes, so repeated taps do not
        // trigger a new layout each time.
        if (b.segIndicator.layoutParams.width != halfWidth) {
            b.segIndicator.layoutParams = b.segIndicator.layoutParams.apply { width = halfWidth }
        }
        val targetX = if (alerts) halfWidth.toFloat() else 0f
        if (animate) {
            b.segIndicator.animate()
                .translationX(targetX)
                .setDuration(320)
                .setInterpolator(DecelerateInterpolator(2f))
                .start()
        } else {
            b.segIndicator.translationX = targetX
        }
        b.tabFavorites.setTextColor(
            if (alerts) requireContext().getColor(R.color.text_muted)
            else requireContext().getColor(android.R.color.white)
        )
        b.tabAlerts.setTextColor(
            if (alerts) requireContext().getColor(android.R.color.white)
            else requireContext().getColor(R.color.text_muted)
        )

        val active = if (alerts) b.rvAlerts else b.rvFavorites
        val hidden = if (alerts) b.rvFavorites else b.rvAlerts
        hidden.hide()
        active.show()

        if (animate) {
            val density = resources.displayMetrics.density
            active.alpha = 0f
            // The new list slides in from the right for alerts and from the left for favorites, 24
            // dp converted to pixels; at density 3 that is 72 px.
            active.translationX = (if (alerts) 24f else -24f) * density
            active.animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(280)
                .start()
        }

        b.tvSubtitle.text = if (alerts) {
            "Avisamos quando estes produtos ficarem mais baratos"
        } else {
            "Favoritos e alertas de queda de preço"
        }

        // Alerts are reloaded each time the alerts tab is selected, not just once.
        if (alerts) viewModel.loadAlerts()

        updateEmptyState()
        updateLoading()
    }

    private fun updateLoading() {
        val b = _binding ?: return
        // A null flag counts as not loading.
        val loading = if (showingAlerts) viewModel.alertsLoading.value == true else viewModel.loading.value == true
        if (loading) b.progressBar.show() else b.progressBar.hide()
        updateEmptyState()
    }

    private fun updateEmptyState() {
        val b = _binding ?: return
        val loading = if (showingAlerts) viewModel.alertsLoading.value == true else viewModel.loading.value == true
        // Alerts count as empty only once a list has arrived; favorites also when none has arrived yet
        val empty = if (showingAlerts) viewModel.alerts.value?.isEmpty() == true else viewModel.favorites.value?.isEmpty() != false

        // While loading, the empty state stays hidden, so it does not appear briefly before data
        // arrives.
        if (loading || !empty) {
            b.emptyState.hide()
            return
        }

        if (showingAlerts) {
            b.ivEmptyIcon.setImageResource(R.drawable.ic_bell)
            b.tvEmptyTitle.text = "Nenhum alerta ativo"
            b.tvEmpty.text = "Abra um produto e toque em \"Ativar alerta\". Avisamos você assim que o preço baixar."
        } else {
            b.ivEmptyIcon.setImageResource(R.drawable.ic_favorite)
            b.tvEmptyTitle.text = "Nenhum favorito ainda"
            b.tvEmpty.text = getString(R.string.no_favorites)
        }
        b.emptyState.show()
    }

    private fun openProductDetail(product: Product) {
        // The product is passed to the detail screen as a Parcelable under the key "product".
        val bundle = Bundle().apply { putParcelable("product", product) }
        findNavController().navigate(R.id.action_to_productDetail, bundle)
    }

    override fun onResume() {
        super.onResume()
        // Favorites are reloaded on every resume, while alerts reload here only when their tab is
        // showing.
        viewModel.loadFavorites()
        if (showingAlerts) viewModel.loadAlerts()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding makes later LiveData or posted callbacks return early instead of
        // touching a destroyed view.
        _binding = null
    }
}
