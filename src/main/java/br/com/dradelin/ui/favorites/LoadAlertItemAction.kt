/*
 * Loads one favorite's detail and builds an AlertItem while holding a semaphore permit, so the
 * caller caps how many requests run at once; any exception gives null, which LoadAlertsAction
 * filters out.
 */
package br.com.dradelin.ui.favorites

import br.com.dradelin.api.model.Product
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal class LoadAlertItemAction(
    private val gate: Semaphore,
    private val model: FavoritesViewModel,
    private val id: Long,
) : suspend (CoroutineScope) -> AlertItem? {
    override suspend fun invoke(scope: CoroutineScope): AlertItem? = gate.withPermit {
        try {
            val detail = model.api.getProductDetail(id)
            // A non-positive id from the API is replaced by the requested id.
            val domainId = if (detail.id > 0) detail.id else id
            val product = Product(
                id       = domainId,
                title    = detail.title,
                image    = detail.image,
                price    = detail.price,
                priceOld = detail.priceOld,
                discount = detail.discount,
                rating   = detail.rating,
                sales    = detail.sales,
                shopName = detail.shopName,
                url      = detail.url,
                bestPrice = detail.bestPrice,
            )
            val ps = detail.series
            AlertItem(
                product  = product,
                minPrice = if (ps != null && ps.min > 0.0 && ps.hist.size >= 2) ps.min else null,
                minDate  = detail.series?.minDate.orEmpty(),
            )
        } catch (_: Exception) {
            null
        }
    }
}
