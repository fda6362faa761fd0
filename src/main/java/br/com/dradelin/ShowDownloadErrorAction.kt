/*
 * Replaces the progress dialog with an error dialog that shows the exception's message, and
 * returns the new dialog.
 */
package br.com.dradelin

import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope

/** Fecha o diálogo de progresso e informa que o download falhou. */
internal class ShowDownloadErrorAction(
    private val dialog: AlertDialog,
    private val activity: MainActivity,
    private val e: Exception
) : suspend (CoroutineScope) -> AlertDialog {

    override suspend fun invoke(scope: CoroutineScope): AlertDialog {
        // The progress dialog is dismissed first so the two dialogs never show together; the OK
        // button has no listener, so it only closes the dialog.
        dialog.dismiss()
        return MaterialAlertDialogBuilder(activity)
            .setTitle("Falha no download")
            .setMessage("Não foi possível baixar a atualização.\n${e.message}")
            .setPositiveButton("OK", null)
            .show()
    }
}
