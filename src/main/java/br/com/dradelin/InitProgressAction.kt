package br.com.dradelin

import android.widget.ProgressBar
import kotlinx.coroutines.CoroutineScope

/** Passa a barra de progresso para o modo determinado. */
internal class InitProgressAction(
    private val progressBar: ProgressBar
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        progressBar.isIndeterminate = false
    }
}
