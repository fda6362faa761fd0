/*
 * Sends the FCM token, the session's favorite ids, its alert ids and the display name to the API.
 * Any exception is swallowed, so the caller never learns whether registration failed.
 */
package br.com.dradelin.ui.product

import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.model.FcmSubscribeRequest

suspend fun ProductDetailFragment.registerFcmWithAlerts(token: String) {
    try {
        ApiClient.api.registerFcmToken(
            FcmSubscribeRequest(
                token = token,
                favIds = session.favoriteIds.toList(),
                alertIds = session.alertIds.toList(),
                name = session.displayName
            )
        )
    } catch (_: Exception) {}
}
