/*
 * Toggles a price alert keyed by alertKey in the fragment's session. It saves a copy of the alert
 * id set with the key removed or added, updates the alert UI and shows a snackbar. Enabling greets
 * the user by display name when one is set and then calls registerFcmWithAlerts.
 */
package br.com.dradelin.ui.product

import br.com.dradelin.R
import com.google.android.material.snackbar.Snackbar

class AlertToggleAction(private val fragment: ProductDetailFragment, private val alertKey: String) : () -> Unit {
    override fun invoke() {
        val isActive = fragment.session.alertIds.contains(alertKey)
        // toMutableSet makes a new set, so the session's current set is not changed before
        // saveAlertIds.
        val newIds = fragment.session.alertIds.toMutableSet()
        if (isActive) {
            newIds.remove(alertKey)
            fragment.session.saveAlertIds(newIds)
            fragment.updateAlertUI(false)
            Snackbar.make(fragment.binding.root, fragment.getString(R.string.alerta_removido), Snackbar.LENGTH_SHORT).show()
        } else {
            newIds.add(alertKey)
            fragment.session.saveAlertIds(newIds)
            fragment.updateAlertUI(true)
            val name = fragment.session.displayName
            val msg = if (name.isNotEmpty()) fragment.getString(R.string.alerta_ativado_nome, name) else fragment.getString(R.string.alerta_ativado)
            Snackbar.make(fragment.binding.root, msg, Snackbar.LENGTH_LONG).show()
            fragment.registerFcmWithAlerts()
        }
    }
}
