package br.com.dradelin.api.model

import com.google.gson.annotations.SerializedName

// Resposta de GET /api/v1/app-version — checagem de versão do app.
data class AppVersionResponse(
    val available: Boolean = false,
    val version: String = "",
    // @SerializedName fixa o nome do campo no JSON em camelCase.
    @SerializedName("downloadUrl") val downloadUrl: String = "",
    val changelog: String = "",
    val size: Long = 0L,
)
