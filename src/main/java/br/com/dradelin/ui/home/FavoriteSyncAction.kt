/*
 * Mirrors a favorite change on the server and, when a push token is saved, registers it again with
 * the favorite ids, alert ids and display name.
 */
package br.com.dradelin.ui.home

import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.model.FavToggleRequest
import br.com.dradelin.api.model.FcmSubscribeRequest
import br.com.dradelin.api.model.Product
import kotlinx.coroutines.CoroutineScope

internal class FavoriteSyncAction(
    private val willAdd: Boolean,
    private val product: Product,
    private val fragment: HomeFragment,
    private val ids: Set<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // willAdd true sends "toggle"; false sends "remove".
            ApiClient.api.toggleFav(FavToggleRequest(if (willAdd) "toggle" else "remove", product.id, product))
            val token: String = fragment.session.fcmToken
            // An empty token skips registration; any exception leaves the local change in place.
            if (token.length > 0) {
                ApiClient.api.registerFcmToken(FcmSubscribeRequest(token, ids.toList(), fragment.session.alertIds.toList(), fragment.session.displayName))
            }
        } catch (e: Exception) {
            // falhas são ignoradas silenciosamente
        }
    }
}
