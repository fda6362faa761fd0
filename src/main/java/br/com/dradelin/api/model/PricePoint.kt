package br.com.dradelin.api.model

// ─── Modelos de histórico de preço ───────────────────────────────────────────

// d = data, p = preço (nomes curtos usados no JSON)
data class PricePoint(
    val d: String = "",
    val p: Double = 0.0,
)
