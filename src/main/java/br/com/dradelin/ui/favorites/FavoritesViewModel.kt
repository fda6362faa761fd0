/*
 * Holds a screen's favorites and price-alert lists as LiveData, filling them from the API inside
 * viewModelScope and keeping the session's stored ID sets in step. Favorites are refetched after
 * each removal, while alerts are dropped locally first and then synced with the FCM token. Network
 * errors are caught so the lists already shown stay.
 */
package br.com.dradelin.ui.favorites

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.model.FavToggleRequest
import br.com.dradelin.api.model.FcmSubscribeRequest
import br.com.dradelin.api.model.Product
import br.com.dradelin.utils.SessionManager
import kotlinx.coroutines.launch

class FavoritesViewModel(app: Application) : AndroidViewModel(app) {

    internal val api     = ApiClient.api
    internal val session = SessionManager.getInstance(app)

    private val _favorites = MutableLiveData<List<Product>>(emptyList())
    val favorites: LiveData<List<Product>> = _favorites

    /**
     * Starts null so loadAlerts can tell a first load from a refresh; an empty list means no alert
     * IDs are stored.
     */
    internal val _alerts = MutableLiveData<List<AlertItem>?>(null)
    val alerts: LiveData<List<AlertItem>?> = _alerts

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    internal val _alertsLoading = MutableLiveData(false)
    val alertsLoading: LiveData<Boolean> = _alertsLoading

    fun loadFavorites() {
        _loading.value = true
        viewModelScope.launch {
            try {
                val resp = api.getFavs()
                // Each favorite becomes a Product, with url passed by name and any other Product
                // parameters left at their defaults.
                _favorites.value = resp.favs.map {
                    Product(it.id, it.title, it.image, it.price, it.priceOld, it.discount, url = it.url)
                }
            } catch (_: Exception) {
                // network error — keep the favorites already shown
            } finally {
                _loading.value = false
            }
        }
    }

    fun removeFavorite(product: Product) {
        viewModelScope.launch {
            try {
                api.toggleFav(FavToggleRequest("remove", product.id, product))
                // The local ID is dropped only after the server call succeeds, and the list is
                // then refetched rather than filtered, so the loading flag turns on again.
                session.removeFavoriteId(product.id.toString())
                loadFavorites()
            } catch (_: Exception) { /* network error — keep current state */ }
        }
    }

    fun loadAlerts() {
        // IDs are stored as strings, and entries that don't parse are skipped, so "12" and "x"
        // give [12].
        val ids = session.getAlertIds().mapNotNull { it.toLongOrNull() }
        if (ids.isEmpty()) { _alerts.value = emptyList(); return }
        // Only show the loading state while nothing is displayed yet; refreshes update in-place
        _alertsLoading.value = _alerts.value.isNullOrEmpty()

        // The fetch itself runs in LoadAlertsAction, given the parsed IDs and this view model.
        viewModelScope.launch(block = LoadAlertsAction(ids, this))
    }

    // Optimistic update: remove from UI immediately
    fun removeAlert(item: AlertItem) {
        val newIds = session.getAlertIds().toMutableSet()
        newIds.remove(item.product.id.toString())
        session.saveAlertIds(newIds)

        _alerts.value = _alerts.value?.filter { it.product.id != item.product.id } ?: emptyList()

        // Sync remaining alert IDs to backend
        val token = session.getFcmToken()
        // With no FCM token the server is not told, but the local removal still stands.
        if (token.isEmpty()) return
        viewModelScope.launch {
            try {
                // Sends the full remaining favorite and alert sets, not just the removed ID.
                api.registerFcmToken(FcmSubscribeRequest(
                    token,
                    session.getFavoriteIds().toList(),
                    newIds.toList(),
                    session.displayName,
                ))
            } catch (_: Exception) { /* alert already removed locally */ }
        }
    }

}
