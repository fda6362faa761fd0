/*
 * Writes one progress step to the download dialog: the bar value, the downloaded and total
 * megabytes, and the percent text.
 */
package br.com.dradelin

import android.widget.ProgressBar
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope

/** Atualiza o diálogo com o progresso real do download. */
internal class UpdateProgressAction(
    private val progressBar: ProgressBar,
    private val pct: Int,
    private val tvStatus: TextView,
    private val dlMb: String,
    private val totMb: String,
    private val tvPercent: TextView
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        progressBar.progress = pct
        // The megabyte strings arrive already formatted; e.g. "1.5" and "10.0" read "Baixando —
        // 1.5 de 10.0 MB".
        tvStatus.text = "Baixando — $dlMb de $totMb MB"
        tvPercent.text = "$pct%"
    }
}
