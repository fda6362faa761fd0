/*
 * Holds the home screen's state as LiveData: products, flash deals, categories, loading flags, a
 * has-more flag and an error message. Construction starts three independent loads. selectCategory
 * and search change the filter and restart the product list, while loadMore appends the next page.
 * Every product load goes through loadProducts, which uses the shared filter and page fields and
 * tags each request with requestSeq. Only the newest request may change the list or clear the
 * loading flags.
 */
package br.com.dradelin.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.ApiService
import br.com.dradelin.api.model.Category
import br.com.dradelin.api.model.Product

import kotlinx.coroutines.launch

/**
 * Produtos são paginados e carregados de forma incremental via loadMore().
 * Cada requisição carrega um número de sequência para que respostas atrasadas
 * (outra categoria/filtro) sejam descartadas.
 */
class HomeViewModel : ViewModel() {

    private val api = ApiClient.api

    private val _products = MutableLiveData<List<Product>>(emptyList())
    val products: LiveData<List<Product>> = _products
    private val _flashDeals = MutableLiveData<List<Product>>(emptyList())
    val flashDeals: LiveData<List<Product>> = _flashDeals
    private val _categories = MutableLiveData<List<Category>>(emptyList())
    val categories: LiveData<List<Category>> = _categories
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading
    private val _loadingMore = MutableLiveData(false)
    val loadingMore: LiveData<Boolean> = _loadingMore
    private val _hasMore = MutableLiveData(false)
    val hasMore: LiveData<Boolean> = _hasMore
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    private var currentCategory: String? = null
    private var currentQuery = ""
    /**
     * Next page to request. It is reset to 1 and advances only after a non-empty page arrives.
     */
    private var currentPage = 1
    private var isLastPage = false
    private var isLoadingMore = false
    /**
     * Bumped by resets and appends alike, so an append still in flight when a reset starts is also
     * discarded.
     */
    private var requestSeq = 0

    init {
        loadCategories()
        loadProducts(reset = true)
        loadFlashDeals()
    }

    private fun loadCategories() {
        viewModelScope.launch {
            // On failure, the previous list (initially empty) stays and no error is shown.
            try { _categories.value = api.getCategories() } catch (_: Exception) {}
        }
    }

    private fun loadFlashDeals() {
        viewModelScope.launch {
            try { _flashDeals.value = api.getFlashDeals().products } catch (_: Exception) {}
        }
    }

    fun selectCategory(slug: String?) {
        // Picking the same category again is ignored only when no search is active, because
        // choosing a category clears the query.
        if (currentCategory == slug && currentQuery.isEmpty()) return
        currentCategory = slug
        currentQuery = ""
        loadProducts(reset = true)
    }

    fun search(query: String) {
        val q = query.trim()
        // The trimmed text is compared, so searching " shoes " right after "shoes" does nothing. A
        // search also drops the category filter.
        if (currentQuery == q) return
        currentQuery = q
        currentCategory = null
        loadProducts(reset = true)
    }

    fun refresh() {
        loadFlashDeals()
        loadProducts(reset = true)
    }

    fun loadMore() {
        // Blocks an append while a reset is loading, while another append is running, or after the
        // last page.
        if (_loading.value == true || isLoadingMore || isLastPage) return
        loadProducts(reset = false)
    }

    private fun loadProducts(reset: Boolean) {
        if (reset) {
            currentPage = 1
            isLastPage = false
            _loading.value = true
        } else {
            isLoadingMore = true
            _loadingMore.value = true
        }
        val seq = ++requestSeq
        viewModelScope.launch {
            try {
                // An empty query is sent as null rather than "".
                val query = currentQuery.ifEmpty { null }
                val result = api.getProducts(
                    cat = currentCategory, q = query, page = currentPage
                )
                if (seq != requestSeq) return@launch   // resposta de uma busca/categoria antiga
                val pageItems = result.products
                _products.value = if (reset) pageItems else (_products.value.orEmpty() + pageItems)
                // página com menos de 24 itens é a última
                isLastPage = pageItems.size < 24
                _hasMore.value = !isLastPage
                // With 24 items, hasMore becomes true and page 1 moves to 2. With 10 items, the
                // list is marked as the last page.
                if (pageItems.isNotEmpty()) currentPage++
            } catch (_: Exception) {
                // Failed appends set no error, and failures from superseded requests are ignored.
                if (reset && seq == requestSeq) _error.value = "Erro ao carregar produtos"
            } finally {
                // A stale request must not clear the spinners of the newer request that replaced
                // it.
                if (seq == requestSeq) {
                    _loading.value = false
                    isLoadingMore = false
                    _loadingMore.value = false
                }
            }
        }
    }
}
