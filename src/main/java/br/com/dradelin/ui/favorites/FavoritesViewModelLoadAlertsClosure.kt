package br.com.dradelin.ui.favorites

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

internal class FavoritesViewModelLoadAlertsClosure(
    private val ids: List<Long>,
    private val model: FavoritesViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // No máximo 6 cargas de alerta ao mesmo tempo; resultados nulos são descartados.
        val sem = Semaphore(6)
        val alerts = ids.map { id ->
            scope.async(block = FavoritesViewModelLoadAlertsItemsClosure1x1x1(sem, model, id))
        }.awaitAll().filterNotNull()

        model._alerts.value = alerts.sortedWith(
            FavoritesViewModelLoadAlertsInvokeSuspendInlinedThenByClosure1x1(
                FavoritesViewModelLoadAlertsInvokeSuspendInlinedCompareByDescendingClosure1x1()
            )
        )
        model._alertsLoading.value = false
    }
}
