package br.com.dradelin.api.model

// ─── Request: registra/atualiza FCM + produtos ───────────────────────────────

data class FcmSubscribeRequest(
    val token   : String,
    val favIds  : List<String>,
    val alertIds: List<String> = emptyList(),
    val name    : String = "",
)
