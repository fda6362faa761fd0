/*
 * Sets the download dialog to its finished look, with a full bar and the 100% text, before the
 * installer opens.
 */
package br.com.dradelin

import android.widget.ProgressBar
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope

/** Mostra 100% antes de abrir o instalador. */
internal class ShowDownloadCompleteAction(
    private val progressBar: ProgressBar,
    private val tvStatus: TextView,
    private val tvPercent: TextView
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Leaves indeterminate mode so the full bar shows even if no earlier progress update ran.
        progressBar.isIndeterminate = false
        progressBar.progress = 100
        tvStatus.text = "Download concluído! Abrindo instalador…"
        tvPercent.text = "100%"
    }
}
