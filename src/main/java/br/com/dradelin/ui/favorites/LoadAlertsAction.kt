package br.com.dradelin.ui.favorites

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

internal class LoadAlertsAction(
    private val ids: List<Long>,
    private val model: FavoritesViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // No máximo 6 cargas de alerta ao mesmo tempo; resultados nulos são descartados.
        val sem = Semaphore(6)
        val alerts = ids.map { id ->
            scope.async(block = LoadAlertItemAction(sem, model, id))
        }.awaitAll().filterNotNull()
        // Alerts removed while this load ran stay removed.
        val current = model.session.getAlertIds()

        model._alerts.value = alerts.filter { it.product.id.toString() in current }.sortedWith(
            ThenByDistanceToMinComparator(
                AtLowFirstComparator()
            )
        )
        model._alertsLoading.value = false
    }
}
