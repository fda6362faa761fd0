/*
 * Drives the home feed from HomeViewModel's LiveData: the search field and category chips send
 * requests to the view model, and observers push the results into a grid made of three adapters
 * joined by a ConcatAdapter. Each new product list is first held in pendingProducts; while
 * CategoryTransitionOverlay is active it waits for the overlay's finish callback, otherwise it is
 * shown at once. updateState derives the spinner and the empty message from loading, the current
 * products and errorText. A favorite is saved to SessionManager first, the hearts are repainted,
 * then the change is synced to the server in the view's lifecycle scope.
 */
package br.com.dradelin.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import br.com.dradelin.R
import br.com.dradelin.api.model.Category
import br.com.dradelin.api.model.Product
import br.com.dradelin.databinding.FragmentHomeBinding
import br.com.dradelin.utils.SessionManager
import br.com.dradelin.utils.hide
import br.com.dradelin.utils.show
import br.com.dradelin.utils.toast
import com.google.android.material.chip.Chip
import kotlinx.coroutines.launch

/**
 * Início: busca, categorias (chips), ofertas relâmpago e a grade de produtos paginada.
 * Ao trocar de categoria, a lista nova espera o fim da transição (CategoryTransitionOverlay).
 */
class HomeFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that window, so
     * late callbacks read _binding instead.
     */
    private var _binding: FragmentHomeBinding? = null
    private val binding get() = _binding!!

    /**
     * Resolves this fragment as the ViewModelStoreOwner on first read; NONE means no locking, so
     * the first read must come from a single thread.
     */
    private val ownerDelegate: Lazy<ViewModelStoreOwner> = lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelOwnerProducer(ThisFragmentProducer(this))
    )
    /**
     * Scoped to this fragment's ViewModelStore, with its default factory and default creation
     * extras, since no explicit extras producer is passed.
     */
    private val viewModel: HomeViewModel by ViewModelLazy(
        HomeViewModel::class,
        ViewModelStoreProducer(ownerDelegate),
        ViewModelFactoryProducer(this, ownerDelegate),
        CreationExtrasProducer(null, ownerDelegate)
    )

    /**
     * Set in onViewCreated; internal because FavoriteSyncAction reads it.
     */
    internal lateinit var session: SessionManager
    private lateinit var productAdapter: ProductAdapter
    private lateinit var flashAdapter: FlashSectionAdapter
    private lateinit var footerAdapter: FooterAdapter
    private lateinit var overlay: CategoryTransitionOverlay

    /**
     * Slug of the checked category, or null for the all-categories chip; compared with each chip's
     * slug when the chips are rebuilt.
     */
    private var selectedCat: String? = null
    /**
     * True only after a non-blank search; when the list is empty it selects the no-results text
     * over the no-products text.
     */
    private var searching = false
    /**
     * Last error from the view model; cleared when a new product list arrives, and shown in place
     * of the empty text.
     */
    private var errorText: String? = null
    /**
     * A list that has arrived but is not yet submitted, held while the category transition plays.
     */
    private var pendingProducts: List<Product>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        session = SessionManager.getInstance(requireContext())
        overlay = CategoryTransitionOverlay(requireActivity())
        setupAdapter()

        binding.etSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            // A search drops the category and checks the first chip, which showCategories builds
            // as the all-categories chip.
            selectedCat = null
            // A blank search clears the flag, so an empty feed shows the no-products text.
            searching = v.text.isNotBlank()
            (binding.chipGroup.getChildAt(0) as? Chip)?.isChecked = true
            requireContext().getSystemService(InputMethodManager::class.java)
                .hideSoftInputFromWindow(v.windowToken, 0)
            viewModel.search(v.text.toString())
            true
        }
        binding.swipeRefresh.setOnRefreshListener { viewModel.refresh() }
        setupObservers()

        // Link /categoria/slug: o feed abre já na categoria (argumento "cat", lido uma vez).
        arguments?.getString("cat")?.let { slug ->
            arguments?.remove("cat")
            selectedCat = slug
            viewModel.selectCategory(slug)
        }
    }

    private fun setupAdapter() {
        productAdapter = ProductAdapter(
            onProductClick = { openProduct(it) },
            onFavoriteClick = { product, willAdd -> FavoriteClickAction(this, product, willAdd).invoke() }
        )
        // Seeds the hearts from the saved favorites before any list is bound.
        productAdapter.updateFavorites(favoriteIds())
        flashAdapter = FlashSectionAdapter { openProduct(it) }
        // The footer's button asks the view model for the next page.
        footerAdapter = FooterAdapter { viewModel.loadMore() }

        // Ofertas relâmpago e rodapé ocupam a linha inteira; os produtos, meia.
        val concat = ConcatAdapter(
            ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build(),
            flashAdapter, productAdapter, footerAdapter
        )
        binding.rvProducts.layoutManager = GridLayoutManager(requireContext(), 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Example: a position with view type 0 gets 1 of the 2 spans; any other type fills
                // the row.
                override fun getSpanSize(position: Int) = if (concat.getItemViewType(position) == 0) 1 else 2
            }
        }
        binding.rvProducts.adapter = concat
    }

    @Suppress("UNCHECKED_CAST")
    private fun setupObservers() {
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are added again with the next view.
        val owner = viewLifecycleOwner
        viewModel.categories.observe(owner, FunctionObserver {
            showCategories(it as List<Category>)
        })
        viewModel.products.observe(owner, FunctionObserver {
            // The list is held first; during a category transition the entrance animation is reset
            // and submission waits for overlay.finish, otherwise it is applied now.
            pendingProducts = it as List<Product>
            errorText = null
            if (overlay.isActive) {
                productAdapter.resetEntranceAnimation()
                overlay.finish(ApplyPendingProductsAction(this))
            } else {
                applyPendingProducts()
            }
        })
        viewModel.flashDeals.observe(owner, FunctionObserver {
            flashAdapter.setDeals(it as List<Product>)
        })
        viewModel.loading.observe(owner, FunctionObserver { updateState() })
        viewModel.error.observe(owner, FunctionObserver {
            errorText = it as String?
            if (it != null && overlay.isActive) overlay.finish(ApplyPendingProductsAction(this))
            updateState()
        })
        viewModel.loadingMore.observe(owner, FunctionObserver {
            // Each of these two observers reads the other LiveData's current value so the footer
            // gets both flags, whichever changed; null counts as false.
            footerAdapter.setState(it == true, viewModel.hasMore.value == true)
        })
        viewModel.hasMore.observe(owner, FunctionObserver {
            footerAdapter.setState(viewModel.loadingMore.value == true, it == true)
        })
    }

    /** Mostra a lista guardada enquanto a transição de categoria tocava. */
    internal fun applyPendingProducts() {
        // With the view gone the list stays pending, so nothing touches a null binding.
        val list = pendingProducts ?: return
        if (_binding == null) return
        // Cleared before submitting so a second finish callback does not submit the same list
        // again.
        pendingProducts = null
        productAdapter.submitList(list)
        updateState()
    }

    private fun updateState() {
        // Example: loading with an empty list and no pull-to-refresh shows the center spinner;
        // loading during a pull shows only the refresh indicator; not loading with an empty list
        // shows errorText, or the search or feed empty text.
        val b = _binding ?: return
        val loading = viewModel.loading.value == true
        val empty = viewModel.products.value.isNullOrEmpty()
        // Stops the pull-to-refresh indicator once loading ends.
        if (!loading) b.swipeRefresh.isRefreshing = false
        if (loading && empty && !b.swipeRefresh.isRefreshing) b.progressBar.show() else b.progressBar.hide()
        if (!loading && empty) {
            b.tvEmpty.text = errorText ?: getString(if (searching) R.string.no_results else R.string.no_products)
            b.tvEmpty.show()
        } else {
            b.tvEmpty.hide()
        }
    }

    private fun showCategories(categories: List<Category>) {
        val group = binding.chipGroup
        // Rebuilt from scratch on each categories update; a null entry is prepended to stand for
        // the all-categories chip.
        group.removeAllViews()
        (listOf(null) + categories).forEach { cat ->
            group.addView(Chip(requireContext()).apply {
                text = if (cat == null) getString(R.string.all_categories) else "${cat.emoji} ${cat.name}"
                isCheckable = true
                // With selectedCat null, only the null entry matches, so the all-categories chip
                // is checked.
                isChecked = cat?.slug == selectedCat
                setOnClickListener { onCategoryClick(this, cat) }
            })
        }
    }

    private fun onCategoryClick(chip: View, cat: Category?) {
        // Tapping the chip that is already selected does nothing unless a search is showing; then
        // it clears the search and reloads that category.
        if (cat?.slug == selectedCat && !searching) return
        selectedCat = cat?.slug
        searching = false
        binding.etSearch.text.clear()
        // Only real categories play the overlay; choosing all categories reloads without it.
        if (cat != null) {
            val name = session.displayName
            // The subtitle uses the display name when there is one, and the anonymous text when it
            // is empty.
            val subtitle = if (name.isNotEmpty()) getString(R.string.procurando_categoria, name)
                else getString(R.string.procurando_categoria_anon)
            overlay.show(chip, cat.emoji, cat.name, subtitle)
        }
        viewModel.selectCategory(cat?.slug)
    }

    /** Coração: salva na sessão, repinta, avisa e atualiza o servidor. */
    internal fun toggleFavorite(product: Product, willAdd: Boolean) {
        // The session is written first because favoriteIds() and the sync both read the saved set.
        if (willAdd) session.addFavoriteId(product.id.toString()) else session.removeFavoriteId(product.id.toString())
        productAdapter.updateFavorites(favoriteIds())
        requireContext().toast(getString(if (willAdd) R.string.adicionado_favoritos else R.string.removido_favoritos))
        // Runs in the view's lifecycle scope, so the server call is cancelled if the view is
        // destroyed; the id set passed in is read after the local change.
        viewLifecycleOwner.lifecycleScope.launch(
            block = FavoriteSyncAction(willAdd, product, this, session.favoriteIds)
        )
    }

    /**
     * Ids that do not parse as Long, such as "abc", are dropped.
     */
    private fun favoriteIds() = session.favoriteIds.mapNotNull { it.toLongOrNull() }.toSet()

    private fun openProduct(product: Product) {
        // Same "product" key and navigation action that OpenProductAction uses.
        val bundle = Bundle().apply { putParcelable("product", product) }
        findNavController().navigate(R.id.action_to_productDetail, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The overlay is built on the activity, so it is dismissed here before the binding is
        // cleared instead of being left over the next screen.
        overlay.dismissNow()
        _binding = null
    }
}
