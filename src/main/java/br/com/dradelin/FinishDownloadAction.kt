package br.com.dradelin

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CoroutineScope
import java.io.File

/** Fecha o diálogo de progresso e abre o instalador. */
internal class FinishDownloadAction(
    private val dialog: AlertDialog,
    private val activity: MainActivity,
    private val apkFile: File
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        dialog.dismiss()
        activity.installApk(apkFile)
    }
}
